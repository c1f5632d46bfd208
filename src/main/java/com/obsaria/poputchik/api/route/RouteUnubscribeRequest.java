/*
 * Builds the POST request that unsubscribes from the route whose id is given, putting the id into
 * the URL path and expecting a PObjectResponse back.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class RouteUnubscribeRequest extends PRequestBase<PObjectResponse> {

    private int mRouteId;

    public RouteUnubscribeRequest(int routeId) {
        super(PObjectResponse.class);
        mRouteId = routeId;
    }

    @Override
    public String getUrl() {
        return "/v17/routes/" + mRouteId + "/unsubscribe";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
