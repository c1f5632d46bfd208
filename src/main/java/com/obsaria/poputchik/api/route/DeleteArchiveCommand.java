/*
 * Sends a DELETE with a token to the route history path, with no body fields and null as the
 * response type.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteArchiveCommand extends TokenCommand2 {

    public DeleteArchiveCommand() {
    }

    public DeleteArchiveCommand(Context context, String token) {
        // Hands the token to the superclass constructor instead of calling setToken.
        super(token);
        configure(context, "/v16/user/my_routes_history", RestOptions2.Method.DELETE, null);
    }
}
