/*
 * Wraps the Google autocomplete reply: getPayloadType names the class the payload is read as, and
 * getResponse casts the payload back to that class.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.BaseResponse2;

/**
 * GooglePlacesAutocompleteCommand's reply: the Google reply read as GooglePlacesAutocompleteResponse.
 */
public class GooglePlacesAutocompleteResponse2 extends BaseResponse2 {

    public GooglePlacesAutocompleteResponse getResponse() {
        return (GooglePlacesAutocompleteResponse) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return GooglePlacesAutocompleteResponse.class;
    }
}
