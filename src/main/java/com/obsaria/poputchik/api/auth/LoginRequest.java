/*
 * Carries an email and password in a POST to the login endpoint and expects a LoginResponse back.
 * The two fields go into the body under the JSON names email and password, and the call reports
 * that it does not use a token.
 */
package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.PRequestBase;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Command to log in
 */
public class LoginRequest extends PRequestBase<LoginResponse> {

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("password")
    private String mPassword;

    public LoginRequest(String email, String password) {
        super(LoginResponse.class);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public String getUrl() {
        return "/v17/login";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

    @Override
    public boolean usesToken() {
        return false;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
