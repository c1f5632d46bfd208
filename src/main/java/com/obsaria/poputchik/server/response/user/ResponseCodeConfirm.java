/*
 * Reads the phone_number field of a code-confirmation reply. getPhone assumes a payload was parsed
 * and gives null if the key is absent.
 */
package com.obsaria.poputchik.server.response.user;

import com.obsaria.poputchik.server.response.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseCodeConfirm extends BaseResponse<ResponseCodeConfirm.Payload> {

    static class Payload {
        @JsonProperty("phone_number")
        String mPhoneNumber;
    }

    public String getPhone() {
        return getPayload().mPhoneNumber;
    }
}
