/*
 * Tokened POST to /v16/logout that declares no body fields and passes null in place of a response
 * class.
 */
package com.obsaria.poputchik.api.auth;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class LogoutCommand extends TokenCommand2 {
    public LogoutCommand() {
    }

    public LogoutCommand(Context context, String token) {
        setToken(token);
        configure(context, "/v16/logout", RestOptions2.Method.POST, null);
    }
}
