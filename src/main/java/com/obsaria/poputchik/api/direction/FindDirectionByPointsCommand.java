/*
 * Builds an authenticated GET to /v16/directions/find_by_points from two map points and two flags,
 * and expects a DirectionByPointsResponse. The constructor splits each LatLng into separate
 * longitude and latitude fields under @HttpGetProperty keys. spoint becomes point A and epoint
 * becomes point B. withDrivers and withFooters go to is_driver and is_footer.
 */
package com.obsaria.poputchik.api.direction;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.google.android.gms.maps.model.LatLng;

public class FindDirectionByPointsCommand extends TokenCommand2 {

    @HttpGetProperty("point_a_lon")
    private double palon;
    @HttpGetProperty("point_a_lat")
    private double palat;
    @HttpGetProperty("point_b_lon")
    private double pblon;
    @HttpGetProperty("point_b_lat")
    private double pblan;
    @HttpGetProperty("is_driver")
    private boolean isDriver;
    @HttpGetProperty("is_footer")
    private boolean isFooter;

    public FindDirectionByPointsCommand(){}

    public FindDirectionByPointsCommand(Context context, String token, LatLng spoint, LatLng epoint, boolean withDrivers, boolean withFooters) {
        super(token);
        // For example, spoint at latitude 55.75 and longitude 37.62 gives point_a_lat 55.75 and
        // point_a_lon 37.62. A null LatLng throws NullPointerException here.
        this.palon = spoint.longitude;
        this.palat = spoint.latitude;
        this.pblon = epoint.longitude;
        this.pblan = epoint.latitude;
        this.isDriver = withDrivers;
        this.isFooter = withFooters;
        configure(context, "/v16/directions/find_by_points", RestOptions2.Method.GET, DirectionByPointsResponse.class);
    }
}
