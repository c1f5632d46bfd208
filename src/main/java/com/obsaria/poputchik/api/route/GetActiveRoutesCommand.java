/*
 * Fetches the caller's routes from "/v16/routes/my" with a GET that carries the token, parsed as a
 * RoutesResponse list.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetActiveRoutesCommand extends TokenCommand2 {

    public GetActiveRoutesCommand() {
    }

    public GetActiveRoutesCommand(Context context, String token) {
        super(token);
        configure(context, "/v16/routes/my", RestOptions2.Method.GET, RoutesResponse.class);
    }
}
