/*
 * Fetches one route by id with a GET that carries the token, parsed as a single RouteResponse.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRouteCommand extends TokenCommand2 {

    public GetRouteCommand() {
    }

    public GetRouteCommand(Context context, String token, int route_id) {
        setToken(token);
        configure(context, "/v16/routes/" + route_id, RestOptions2.Method.GET, RouteResponse.class);
    }
}
