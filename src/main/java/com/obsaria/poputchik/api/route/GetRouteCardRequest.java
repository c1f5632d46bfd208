/*
 * Sends a GET for the card of a single route; for example, id 4 gives /v17/routes/4/card, read as
 * one Route.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Route;

public class GetRouteCardRequest extends PRequestBase<Route> {
	
	private int mId;

	public GetRouteCardRequest(int id){
		super(Route.class);
		mId = id;
	}
	
	@Override
	public String getUrl() {
		return "/v17/routes/" + mId + "/card";
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}

}
