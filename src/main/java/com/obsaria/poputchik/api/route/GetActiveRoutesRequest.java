/*
 * Sends a GET for the routes at /v17/routes/my and reads the reply as a Route list.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;

public class GetActiveRoutesRequest extends PRequestBase<RouteListResponse> {
	
	public GetActiveRoutesRequest(){
		super(RouteListResponse.class);
	}

	@Override
	public String getUrl() {
		return "/v17/routes/my";
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}

}
