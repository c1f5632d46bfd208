/*
 * Fetches the route history with a GET that carries the token. The delete-history command uses
 * this same path with DELETE.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetArchiveRoutesCommand extends TokenCommand2 {

    public GetArchiveRoutesCommand() {
    }

    public GetArchiveRoutesCommand(Context context, String token) {
        super(token);
        configure(context, "/v16/user/my_routes_history", RestOptions2.Method.GET, RoutesResponse.class);
    }
}
