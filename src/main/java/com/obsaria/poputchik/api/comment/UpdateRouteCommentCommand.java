/*
 * Tokened PUT to /v16/comments/{id} that replaces a comment's text and parses the reply as
 * RouteCommentResponse.
 */
package com.obsaria.poputchik.api.comment;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateRouteCommentCommand extends TokenCommand2 {

    /**
     * Only the text is a JSON field; the comment id travels in the path and is not kept in a
     * field.
     */
    @JsonProperty("text")
    private String mText;

    public UpdateRouteCommentCommand() {
    }

    public UpdateRouteCommentCommand(Context context, String token, int routeCommentId, String text) {
        setToken(token);
        mText = text;
        configure(context, "/v16/comments/" + routeCommentId, RestOptions2.Method.PUT, RouteCommentResponse.class);
    }
}
