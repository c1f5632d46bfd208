/*
 * Creates a request for a route with a POST that carries the token. The Jackson body holds
 * route_id and comment, and the answer is read as RequestResponse.
 */
package com.obsaria.poputchik.api.request;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendRequestCommand extends TokenCommand2 {

    @JsonProperty("route_id")
    private int mRouteId;
    @JsonProperty("comment")
    private String mComment;

    public SendRequestCommand() {
    }

    /**
     * Calls no setIdTag, because the new request has no id yet; the route id goes only into the
     * body.
     */
    public SendRequestCommand(Context context, String token, int route_id, String comment) {
        setToken(token);
        mRouteId = route_id;
        mComment = comment;
        configure(context, "/v16/requests/send", RestOptions2.Method.POST, RequestResponse.class);
    }
}
