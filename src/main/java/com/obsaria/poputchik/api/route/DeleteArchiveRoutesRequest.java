/*
 * Sends a DELETE to the route history path with no parameters; the archive-list request reads the
 * same path with GET.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteArchiveRoutesRequest extends PRequestBase<PObjectResponse> {

	public DeleteArchiveRoutesRequest(){
		super(PObjectResponse.class);
	}

	@Override
	public String getUrl() {
		return "/v17/user/my_routes_history";
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.DELETE;
	}

}
