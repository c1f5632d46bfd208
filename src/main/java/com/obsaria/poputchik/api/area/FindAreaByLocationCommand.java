/*
 * Tokened GET to /v16/areas/get_by_location that asks for the single area at a point and parses
 * the reply as AreaResponse.
 */
package com.obsaria.poputchik.api.area;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class FindAreaByLocationCommand extends TokenCommand2 {
    /**
     * Latitude and longitude are marked with HttpGetProperty under keys lat and lon, and both are
     * set before configure is called.
     */
    @HttpGetProperty("lat")
    private double mLatitude;

    @HttpGetProperty("lon")
    private double mLongitude;

    public FindAreaByLocationCommand() {
        super();
    }

    public FindAreaByLocationCommand(Context context, String token, double latitude, double longitude) {
        setToken(token);
        mLatitude = latitude;
        mLongitude = longitude;
        configure(context, "/v16/areas/get_by_location", RestOptions2.Method.GET, AreaResponse.class);
    }
}
