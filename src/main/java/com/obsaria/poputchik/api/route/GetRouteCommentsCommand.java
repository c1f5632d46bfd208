package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRouteCommentsCommand extends TokenCommand2 {

    public GetRouteCommentsCommand() {
    }

    public GetRouteCommentsCommand(Context context, String token, int route_id) {
        setToken(token);
        // Comments are parsed as a list through RouteCommentListResponse, whose elements are typed
        // RouteComment_16.
        configure(context, "/v16/routes/" + route_id + "/comments", RestOptions2.Method.GET, RouteCommentListResponse.class);
    }
}
