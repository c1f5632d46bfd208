package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRoutePointsCommand extends TokenCommand2 {

    public GetRoutePointsCommand() {
    }

    public GetRoutePointsCommand(Context context, String token, int route_id) {
        setToken(token);
        // Points are fetched by route id into RoutePointListResponse2; no body is sent.
        configure(context, "/v16/routes/" + route_id + "/route_points", RestOptions2.Method.GET, RoutePointListResponse2.class);
    }
}
