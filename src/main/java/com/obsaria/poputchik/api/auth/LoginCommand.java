/*
 * Login request: a POST to /v16/login without a token, carrying the email and password as JSON
 * fields under keys email and password.
 */
package com.obsaria.poputchik.api.auth;

import android.content.Context;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.RestOptions2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginCommand extends BaseRestSuperCommand2 {

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("password")
    private String mPassword;

    public LoginCommand() {
    }

    /**
     * Both credentials are stored before configure, so they are already in place when the request
     * is set up; the getters return them unchanged.
     */
    public LoginCommand(Context context, String email, String password) {
        mEmail = email;
        mPassword = password;
        // The reply is parsed as LoginResponse2, the same type that SignupCommand uses.
        configure(context, "/v16/login", RestOptions2.Method.POST, LoginResponse2.class);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
