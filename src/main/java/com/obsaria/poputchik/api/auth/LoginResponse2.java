/*
 * Reads the v16 login reply: getPayloadType names the nested Payload class, and getToken and
 * getUser cast the payload to that class and return its token and user fields.
 */
package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.User_16;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The v16 reply to a login or a signup: the session token and the user.
 */
public class LoginResponse2 extends BaseResponse2 {

    public String getToken() {
        return ((Payload) getPayload()).mToken;
    }

    public User_16 getUser() {
        return ((Payload) getPayload()).mUser;
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * Unknown keys in the payload are skipped, so extra fields from the server don't fail the
     * read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Payload {
        @JsonProperty(TOKEN)
        private String mToken;

        @JsonProperty("user")
        private User_16 mUser;
    }
}
