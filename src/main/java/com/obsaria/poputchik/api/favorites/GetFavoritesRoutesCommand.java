/*
 * Builds an authenticated GET to /v16/routes/favorites with no parameters besides the token, and
 * expects a RoutesResponse.
 */
package com.obsaria.poputchik.api.favorites;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.route.RoutesResponse;

public class GetFavoritesRoutesCommand extends TokenCommand2 {

    public GetFavoritesRoutesCommand() {
    }

    public GetFavoritesRoutesCommand(Context context,String token) {
        setToken(token);
        this.configure(context, "/v16/routes/favorites", RestOptions2.Method.GET, RoutesResponse.class);
    }
}
