/*
 * Reads the id from a route-comment delete reply. getId assumes a payload was parsed and gives -1
 * when the payload lacks an id key.
 */
package com.obsaria.poputchik.server.response.routecomment;

import com.obsaria.poputchik.server.response.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteRouteCommentResponse extends BaseResponse<DeleteRouteCommentResponse.Payload> {
    static class Payload {
        @JsonProperty("id")
        int mId = -1;
    }

    public int getId() {
        return getPayload().mId;
    }
}
