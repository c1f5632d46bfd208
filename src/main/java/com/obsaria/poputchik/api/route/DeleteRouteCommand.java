/*
 * Deletes one route by id with a DELETE that carries the token. It sends no body and names no
 * response class.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteRouteCommand extends TokenCommand2 {

    public DeleteRouteCommand() {
    }

    public DeleteRouteCommand(Context context, String token, int route_id) {
        setToken(token);
        // The route id is used both as the command's tag and in the path, for example
        // "/v16/routes/5".
        setIdTag(route_id);
        configure(context, "/v16/routes/" + route_id, RestOptions2.Method.DELETE, null);
    }
}
