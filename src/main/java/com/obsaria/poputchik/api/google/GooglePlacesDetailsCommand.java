package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;

/**
 * Fetches details for one place id; the body is parsed as GooglePlacesDetailsResponse2.
 */
public class GooglePlacesDetailsCommand extends BaseRestSuperCommand2 {

    private static final String URL = "https://maps.googleapis.com/maps/api/place/details/json";

    @HttpGetProperty("placeid")
    private String mPlaceId;
    /**
     * Always "ru": no constructor or setter here changes it.
     */
    @HttpGetProperty("language")
    private String mLanguage = "ru";
    @HttpGetProperty("key")
    private String mApiKey;

    /**
     * Must contain API key
     * @param api_key the API key
     */
    public GooglePlacesDetailsCommand(String api_key, String placeId) {
        mApiKey = api_key;
        mPlaceId = placeId;

        configure(URL, RestOptions2.Method.GET, GooglePlacesDetailsResponse2.class);
    }
}
