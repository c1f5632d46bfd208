/*
 * Builds an authenticated POST that unsubscribes from the direction whose id is placed in the
 * path. No response class is passed, and the id is the only value the request carries besides the
 * token.
 */
package com.obsaria.poputchik.api.direction;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class UnsubscribeCommand extends TokenCommand2 {

    public UnsubscribeCommand() {
    }

    public UnsubscribeCommand(Context context, String token, int id) {
        setToken(token);
        configure(context,
                "/v16//directions/" + id + "/unsubscribe",
                RestOptions2.Method.POST, null);
    }
}
