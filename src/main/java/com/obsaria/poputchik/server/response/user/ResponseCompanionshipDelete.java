/*
 * Reads user_id from a companionship-delete reply. getUserId assumes a payload was parsed and
 * yields -1 when the key is absent.
 */
package com.obsaria.poputchik.server.response.user;

import com.obsaria.poputchik.server.response.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseCompanionshipDelete extends BaseResponse<ResponseCompanionshipDelete.Payload> {

    static class Payload {
        @JsonProperty("user_id")
        int mUserId = -1;
    }

    public int getUserId() {
        return getPayload().mUserId;
    }
}
