package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.model.User;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The reply to a login, a signup or a social login: the session token and the user.
 */
public class LoginResponse extends PObjectResponse {

    @JsonProperty("token")
    private String mToken;

    @JsonProperty("user")
    private User mUser;

    public String getToken() {
        return mToken;
    }

    public User getUser() {
        return mUser;
    }
}
