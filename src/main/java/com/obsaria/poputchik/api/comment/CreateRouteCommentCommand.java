/*
 * Tokened POST to /v16/comments that creates a comment on a route; the route id and text are JSON
 * fields, and the reply is a RouteCommentResponse.
 */
package com.obsaria.poputchik.api.comment;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateRouteCommentCommand extends TokenCommand2 {

    /**
     * The route id travels as a body field, not in the path, unlike the other comment commands.
     */
    @JsonProperty("route_id")
    private int mRouteId;

    @JsonProperty("text")
    private String mText;

    public CreateRouteCommentCommand() {
    }

    public CreateRouteCommentCommand(Context context, String token, int routeId, String text) {
        setToken(token);
        mRouteId = routeId;
        mText = text;
        configure(context, "/v16/comments", RestOptions2.Method.POST, RouteCommentResponse.class);
    }
}
