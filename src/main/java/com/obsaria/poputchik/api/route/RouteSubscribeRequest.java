/*
 * Builds the POST request that subscribes to the route whose id is given, putting the id into the
 * URL path and expecting a PObjectResponse back.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class RouteSubscribeRequest extends PRequestBase<PObjectResponse> {

    private int mRouteId;

    public RouteSubscribeRequest(int routeId) {
        super(PObjectResponse.class);
        mRouteId = routeId;
    }

    @Override
    public String getUrl() {
        return "/v17/routes/" + mRouteId + "/subscribe";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
