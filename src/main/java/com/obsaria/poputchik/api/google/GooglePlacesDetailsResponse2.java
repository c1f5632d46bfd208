/*
 * Wraps the Google place details reply: getPayloadType names the class the payload is read as, and
 * getResponse casts it back.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.BaseResponse2;

/**
 * GooglePlacesDetailsCommand's reply: the Google reply read as GooglePlacesDetailsResponse.
 */
public class GooglePlacesDetailsResponse2 extends BaseResponse2 {

    public GooglePlacesDetailsResponse getResponse() {
        return (GooglePlacesDetailsResponse) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return GooglePlacesDetailsResponse.class;
    }
}
