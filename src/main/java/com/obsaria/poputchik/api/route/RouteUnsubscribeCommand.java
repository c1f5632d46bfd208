package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

/**
 * Unsubscribes from one route with a POST that carries the token. It has the same shape as the
 * subscribe command and differs only in the final path segment.
 */
public class RouteUnsubscribeCommand extends TokenCommand2 {

    public RouteUnsubscribeCommand() {
    }

    public RouteUnsubscribeCommand(Context context, String token, int routeId) {
        setToken(token);
        setIdTag(routeId);
        configure(context, "/v16/routes/" + routeId + "/unsubscribe", RestOptions2.Method.POST, null);
    }
}
