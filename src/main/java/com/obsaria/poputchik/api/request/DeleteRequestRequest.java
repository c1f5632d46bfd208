/*
 * Sends a DELETE for one request record, addressed by id in the path; for example, id 9 gives
 * /v17/requests/9, and the reply is a generic object response.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteRequestRequest extends PRequestBase<PObjectResponse> {

	private int mId;

	public DeleteRequestRequest(int id) {
		super(PObjectResponse.class);
		mId = id;
	}

	@Override
	public String getUrl() {
		return "/v17/requests/" + mId;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.DELETE;
	}

}
