package com.obsaria.poputchik.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Command sent with the session token: "token" in the JSON body of POST/PUT/PATCH, and ?token= on
 * GET/DELETE.
 */
public abstract class TokenCommand2 extends BaseRestSuperCommand2 {

    @JsonProperty("token")
    @HttpGetProperty("token")
    private String mToken;

    public TokenCommand2() {
    }

    public TokenCommand2(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
