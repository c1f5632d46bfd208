/*
 * Response holding a single RouteComment_16, shared by creating, reading and updating comments.
 */
package com.obsaria.poputchik.api.comment;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.RouteComment_16;

public class RouteCommentResponse extends BaseResponse2 {
    public RouteComment_16 getRouteComment() {
        return (RouteComment_16) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return RouteComment_16.class;
    }
}
