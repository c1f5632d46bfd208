/*
 * Tokened DELETE of one route comment by id, passing null in place of a response class.
 */
package com.obsaria.poputchik.api.comment;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteRouteCommentCommand extends TokenCommand2 {
    public DeleteRouteCommentCommand() {
    }

    public DeleteRouteCommentCommand(Context context, String token, int routeCommentId) {
        setToken(token);
        // The same comment id is stored through setIdTag as well as placed in the path.
        setIdTag(routeCommentId);
        configure(context, "/v16/comments/" + routeCommentId, RestOptions2.Method.DELETE, null);
    }
}
