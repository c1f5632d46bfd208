/*
 * Sends a DELETE for one message, addressed by appending its id to the path, so id 42 gives
 * /v17/messages/42; the reply is a generic object response.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteMessageRequest extends PRequestBase<PObjectResponse> {

	private int mId;

	public DeleteMessageRequest(int id){
		super(PObjectResponse.class);
		mId = id;
	}

	@Override
	public String getUrl() {
		String url = "/v17/messages/" + mId;
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.DELETE;
	}
}
