/*
 * Tokened GET of one route comment at /v16/comments/{id}, parsed into a RouteCommentResponse that
 * holds a RouteComment_16.
 */
package com.obsaria.poputchik.api.comment;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRouteCommentCommand extends TokenCommand2 {
    public GetRouteCommentCommand() {
    }

    public GetRouteCommentCommand(Context context, String token, int routeCommentId) {
        setToken(token);
        configure(context, "/v16/comments/" + routeCommentId, RestOptions2.Method.GET, RouteCommentResponse.class);
    }
}
