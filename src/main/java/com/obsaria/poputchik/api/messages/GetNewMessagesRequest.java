/*
 * Sends a GET for the messages with one user that the new_messages endpoint returns. It keys the
 * call by to_user_id in the query and reads the reply as a Message list.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PRequestBase;

public class GetNewMessagesRequest extends PRequestBase<MessagesListResponse> {

	private int mToUserId;

	public GetNewMessagesRequest(int toUserId){
		super(MessagesListResponse.class);
		this.mToUserId = toUserId;
	}

	@Override
	public String getUrl() {
		String url = "/v17/messages/new_messages" + makeUrlParamString("to_user_id", mToUserId);
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
}
