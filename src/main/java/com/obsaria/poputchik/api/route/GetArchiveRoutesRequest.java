/*
 * Sends a GET for the route history path and reads the reply as a Route list; the delete-archive
 * request sends DELETE to this same path.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;

public class GetArchiveRoutesRequest extends PRequestBase<RouteListResponse> {

    public GetArchiveRoutesRequest() {
        super(RouteListResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/user/my_routes_history";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
