/*
 * Builds an authenticated GET to /v16/directions/favorites with no parameters besides the token.
 * It expects a DirectionListResponse, the same reply type that FindDirectionsByAreasCommand uses.
 */
package com.obsaria.poputchik.api.favorites;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.area.DirectionListResponse;

public class GetFavoritesDirectionsCommand extends TokenCommand2 {

    public GetFavoritesDirectionsCommand() {
    }

    public GetFavoritesDirectionsCommand(Context context, String token) {
        setToken(token);
        configure(context, "/v16/directions/favorites", RestOptions2.Method.GET, DirectionListResponse.class);
    }
}
