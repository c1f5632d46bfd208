/*
 * Builds an authenticated DELETE request to /v16/companionship that carries a user id and a route
 * id in fields tagged with @HttpGetProperty keys. The token is set before configure is called, and
 * no response class is passed.
 */
package com.obsaria.poputchik.api.companionship;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteCompanionshipCommand extends TokenCommand2 {

    /**
     * Both ids are primitive ints, so a command made with the no-argument constructor holds 0 for
     * each.
     */
    @HttpGetProperty("user_id")
    private int mUserId;

    @HttpGetProperty("route_id")
    private int mRouteId;

    public DeleteCompanionshipCommand(){}

    public DeleteCompanionshipCommand(Context context, String token, int userId, int routeId) {
        setToken(token);
        mUserId = userId;
        mRouteId = routeId;
        configure(context, "/v16/companionship", RestOptions2.Method.DELETE, null);
    }

    public int getUserId() {
        return mUserId;
    }

    public int getRouteId() {
        return mRouteId;
    }
}
