/*
 * Reads the requests count from the reply to a registration-id send and ignores unknown keys.
 * getRequests assumes a payload exists and returns null when the key is missing.
 */
package com.obsaria.poputchik.server.response.user;

import com.obsaria.poputchik.server.response.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseGcmSendRegId extends BaseResponse<ResponseGcmSendRegId.Payload>{

    static class Payload {
        @JsonProperty("requests")
        private Integer mRequests;
    }

    public Integer getRequests() {
        return getPayload().mRequests;
    }
}
