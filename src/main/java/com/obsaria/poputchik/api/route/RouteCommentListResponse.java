package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.RouteComment_16;

import java.util.ArrayList;

public class RouteCommentListResponse extends BaseResponse2 {

    public ArrayList<RouteComment_16> getRouteComments() {
        return ((Payload) getPayload());
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * The named subclass keeps RouteComment_16 as the element type at runtime; a bare ArrayList.class
     * would lose it.
     */
    static class Payload extends ArrayList<RouteComment_16> {
    }
}
