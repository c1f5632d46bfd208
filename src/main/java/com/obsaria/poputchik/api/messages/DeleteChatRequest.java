/*
 * Sends a DELETE that removes the chat with one user. The user's id goes into the query as the
 * to_user_id parameter, and the reply is read as a generic object response.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteChatRequest extends PRequestBase<PObjectResponse> {

	private int mToUserId;

	public DeleteChatRequest(int toUserId){
		super(PObjectResponse.class);
		this.mToUserId = toUserId;
	}

	@Override
	public String getUrl() {
		String url = "/v17/chats"
				+ makeUrlParamString("to_user_id", mToUserId);
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.DELETE;
	}
}
