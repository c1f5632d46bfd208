/*
 * Fetches the card view of one route by id with a GET that carries the token, parsed as
 * RouteResponse.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRouteCardCommand extends TokenCommand2 {

    public GetRouteCardCommand() {
    }

    public GetRouteCardCommand(Context context, String token, int route_id) {
        setToken(token);
        // Only "/card" differs from the plain route path, and both calls share the same response
        // type.
        configure(context, "/v16/routes/" + route_id + "/card", RestOptions2.Method.GET, RouteResponse.class);
    }
}
