/*
 * Subscribes to one route with a POST that carries the token. It sends no body and names no
 * response class.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class RouteSubscribeCommand extends TokenCommand2 {

    public RouteSubscribeCommand() {
    }

    public RouteSubscribeCommand(Context context, String token, int routeId) {
        setToken(token);
        // Tags the command with the route id, the same id used in "/v16/routes/{id}/subscribe".
        setIdTag(routeId);
        configure(context, "/v16/routes/" + routeId + "/subscribe", RestOptions2.Method.POST, null);
    }
}
