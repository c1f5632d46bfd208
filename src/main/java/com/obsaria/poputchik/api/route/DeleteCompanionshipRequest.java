/*
 * Sends a DELETE that ends one user's companionship on a route, with both ids in the query, and
 * reads the reply as a generic object response.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

import java.util.Locale;

public class DeleteCompanionshipRequest extends PRequestBase<PObjectResponse> {

	private int mCompanionId;
	private int mRouteId;

	public DeleteCompanionshipRequest(int userId, int routeId) {
		super(PObjectResponse.class);
		mCompanionId = userId;
		mRouteId = routeId;
	}

	@Override
	public String getUrl() {
		// Locale.US keeps %d in ASCII digits whatever the device locale; user 5 and route 12 give
		// /v17/companionship/?user_id=5&route_id=12.
		return String.format(Locale.US, "/v17/companionship/?user_id=%d&route_id=%d",
				mCompanionId, mRouteId);
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.DELETE;
	}

}
