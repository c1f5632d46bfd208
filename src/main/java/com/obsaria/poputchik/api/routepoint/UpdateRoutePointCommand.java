/*
 * Builds a token-authorised PUT to /v16/route_points/{id} with a route point's new position,
 * departure, names and locale, and reads the reply as RoutePointResponse.
 */
package com.obsaria.poputchik.api.routepoint;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateRoutePointCommand extends TokenCommand2 {
    /**
     * The JsonProperty names become the body keys; for example, mLatitude is sent as latitude.
     */
    @JsonProperty("latitude")
    private double mLatitude;
    @JsonProperty("longitude")
    private double mLongitude;
    @JsonProperty("departure")
    private long mDeparture;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("name_en")
    private String mNameEn;
    @JsonProperty("locale")
    private String mLocale;

    /**
     * Leaves every field at its default and calls neither setToken nor configure.
     */
    public UpdateRoutePointCommand() {
    }

    /**
     * id goes only into the path and is not a body field; context is used only by configure.
     */
    public UpdateRoutePointCommand(Context context, String token, int id, double lat, double lon, long departure, String name, String nameEn, String locale) {
        setToken(token);

        mLatitude = lat;
        mLongitude = lon;
        mDeparture = departure;
        mName = name;
        mNameEn = nameEn;
        mLocale = locale;

        configure(context, "/v16/route_points/" + id, RestOptions2.Method.PUT, RoutePointResponse.class);
    }


}
