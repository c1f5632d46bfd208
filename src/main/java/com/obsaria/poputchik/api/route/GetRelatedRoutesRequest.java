/*
 * Sends a GET for the routes related to one route; for example, route 4 gives
 * /v17/routes/4/related, read as a Route list.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;

public class GetRelatedRoutesRequest extends
		PRequestBase<RouteListResponse> {

	private int mRouteId;

	public GetRelatedRoutesRequest(int routeId) {
		super(RouteListResponse.class);
		this.mRouteId = routeId;
	}

	@Override
	public String getUrl() {
		String url = "/v17/routes/" + mRouteId + "/related";
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
	
}
