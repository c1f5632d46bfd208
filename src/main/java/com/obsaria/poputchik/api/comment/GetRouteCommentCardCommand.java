/*
 * Tokened GET of a route comment's card at /v16/comments/{id}/card, parsed as
 * RouteCommentResponse.
 */
package com.obsaria.poputchik.api.comment;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRouteCommentCardCommand extends TokenCommand2 {
    public GetRouteCommentCardCommand() {
    }

    public GetRouteCommentCardCommand(Context context, String token, int routeCommentId) {
        setToken(token);
        // Differs from GetRouteCommentCommand only by the /card suffix; both are parsed as
        // RouteCommentResponse.
        configure(context, "/v16/comments/" + routeCommentId + "/card", RestOptions2.Method.GET, RouteCommentResponse.class);
    }
}
