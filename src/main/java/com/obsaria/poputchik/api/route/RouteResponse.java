/*
 * Exposes the payload of a route call as a single Route_16.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Route_16;

public class RouteResponse extends BaseResponse2 {
    public Route_16 getRoute() {
        // The cast holds because getPayloadType returns Route_16.class.
        return ((Route_16) getPayload());
    }

    @Override
    public Class getPayloadType() {
        return Route_16.class;
    }
}
