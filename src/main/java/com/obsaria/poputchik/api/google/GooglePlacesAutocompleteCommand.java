/*
 * Builds a GET request for place autocomplete suggestions. The constructor fills the fields marked
 * with @HttpGetProperty, then calls configure with the endpoint URL and
 * GooglePlacesAutocompleteResponse2 as the response type. The location is turned into one
 * "lat,lng" string by a formatter that all instances share and that is set up once in the static
 * block.
 */
package com.obsaria.poputchik.api.google;

import android.location.Location;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GooglePlacesAutocompleteCommand extends BaseRestSuperCommand2 {

    private static final String URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    /**
     * Uses the default locale's number format with '.' forced as the decimal separator, so in a
     * locale that writes commas the value still comes out as 55.756, not 55,756.
     */
    private static final DecimalFormat sDecimalFormat;
    static {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        sDecimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        sDecimalFormat.setDecimalFormatSymbols(otherSymbols);
    }

    @HttpGetProperty("input")
    private String mInput;
    @HttpGetProperty("language")
    private String mLanguage = "ru";
    @HttpGetProperty("location")
    private String mLocation;
    @HttpGetProperty("types")
    private String mTypes;
    @HttpGetProperty("key")
    private String mApiKey;

    /**
     * Sets no fields apart from the "ru" default of mLanguage, and does not call configure.
     */
    public GooglePlacesAutocompleteCommand() {
    }

    /**
     * Must contain API key
     * @param input the place for autocompleting
     * @param location the location for filtering
     * @param types filter of types (format: name1|name2|etc)
     */
    public GooglePlacesAutocompleteCommand(String api_key, String input, Location location, String types) {

        mInput = input;
        // A null location leaves mLocation null. Otherwise, since the default format keeps at most
        // three fraction digits, latitude 55.7558 and longitude 37.6173 become "55.756,37.617".
        mLocation = (location != null) ?
                (sDecimalFormat.format(location.getLatitude()) + "," + sDecimalFormat.format(location.getLongitude())) :
                null;
        mTypes = types;
        mApiKey = api_key;

        configure(URL, RestOptions2.Method.GET, GooglePlacesAutocompleteResponse2.class);
    }
}
