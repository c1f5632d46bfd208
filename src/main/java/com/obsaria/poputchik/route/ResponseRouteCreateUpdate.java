package com.obsaria.poputchik.route;

import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.server.BaseResponse;

public class ResponseRouteCreateUpdate extends BaseResponse {

    /**
     * The route in payload.route, or null when it is missing or can't be read.
     */
    public Route getRoute() {
        Route route = null;
        try {
            route = Route.JSON_PARSER.getObjectByJson(getValues().getJSONObject(PAYLOAD).getJSONObject(ROUTE));
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return route;
    }
}
