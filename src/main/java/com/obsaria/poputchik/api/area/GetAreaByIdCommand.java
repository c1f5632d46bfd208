/*
 * Tokened GET for one area's card, with the area id placed in the path, parsed as AreaResponse.
 */
package com.obsaria.poputchik.api.area;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetAreaByIdCommand extends TokenCommand2 {
    public GetAreaByIdCommand() {
    }

    public GetAreaByIdCommand(Context context, String token, int areaId) {
        // Passes the token through the super constructor rather than through setToken, as the
        // other commands here do.
        super(token);
        configure(context, "/v16/areas/" + String.valueOf(areaId) + "/card", RestOptions2.Method.GET, AreaResponse.class);
    }
}
