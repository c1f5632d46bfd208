/*
 * Tokened GET for the directions leading into an area, with its id in the path; the reply is a
 * DirectionListResponse.
 */
package com.obsaria.poputchik.api.area;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetIncomingDirectionsCommand extends TokenCommand2 {
    public GetIncomingDirectionsCommand() {
    }

    public GetIncomingDirectionsCommand(Context context, String token, int areaId) {
        setToken(token);
        // For area 42 the path becomes /v16/areas/42/in_directions; no query or body fields are
        // set.
        configure(context,
                "/v16/areas/" + areaId + "/in_directions",
                RestOptions2.Method.GET,
                DirectionListResponse.class);
    }
}
