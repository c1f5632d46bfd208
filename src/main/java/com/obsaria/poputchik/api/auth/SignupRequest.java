/*
 * Registers an account by POSTing an email and password under the JSON names email and password,
 * without a token. The reply is read as a LoginResponse, the same type login returns.
 */
package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.PRequestBase;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Command to register
 */
public class SignupRequest extends PRequestBase<LoginResponse> {

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("password")
    private String mPassword;

    public SignupRequest(String email, String password) {
        super(LoginResponse.class);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public String getUrl() {
        return "/v17/signup";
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
