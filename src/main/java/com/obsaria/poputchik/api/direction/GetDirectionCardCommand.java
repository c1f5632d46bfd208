/*
 * Builds an authenticated GET for one direction's card, with the direction id in the path, and
 * expects a DirectionResponse.
 */
package com.obsaria.poputchik.api.direction;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetDirectionCardCommand extends TokenCommand2 {

    public GetDirectionCardCommand() {
    }

    public GetDirectionCardCommand(Context context, String token, int id) {
        setToken(token);
        // The id is joined into the path by string concatenation, so id 7 gives
        // "/v16/directions/7/card".
        configure(context,
                "/v16/directions/" + id + "/card",
                RestOptions2.Method.GET, DirectionResponse.class);
    }
}
