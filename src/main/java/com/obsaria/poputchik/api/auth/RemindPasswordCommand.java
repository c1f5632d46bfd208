/*
 * Password reminder request: a GET to /v16/remind_password without a token, carrying the email and
 * passing null in place of a response class.
 */
package com.obsaria.poputchik.api.auth;

import android.content.Context;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemindPasswordCommand extends BaseRestSuperCommand2 {


    /**
     * The email carries both the HttpGetProperty and the JsonProperty annotation, each under key
     * email.
     */
    @HttpGetProperty("email")
    @JsonProperty("email")
    private String mEmail;

    public RemindPasswordCommand() {
    }

    public RemindPasswordCommand(Context context, String email) {
        mEmail = email;
        configure(context, "/v16/remind_password", RestOptions2.Method.GET, null);
    }
}
