package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.RoutePoint_16;

import java.util.ArrayList;

/**
 * The v16 reply of GetRoutePointsCommand: the points of the route.
 */
public class RoutePointListResponse2 extends BaseResponse2 {

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * The named subclass keeps RoutePoint_16 as the element type at runtime.
     */
    static class Payload extends ArrayList<RoutePoint_16> {
    }
}
