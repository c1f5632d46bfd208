/*
 * Sends a GET for one page of the message history with a given user and reads the reply as a list
 * of Message items.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PRequestBase;

public class GetMessagesHistoryRequest extends
		PRequestBase<MessagesListResponse> {

	private int mToUserId;
	private int mPer;
	private int mPage;

	/**
	 * Arguments run user id, per, page; the chat-list request takes page before per instead.
	 */
	public GetMessagesHistoryRequest(int toUserId, int per, int page) {
		super(MessagesListResponse.class);
		this.mToUserId = toUserId;
		this.mPer = per;
		this.mPage = page;
	}

	@Override
	public String getUrl() {
		String url = "/v17/messages/history"
				+ makeUrlParamString("to_user_id", mToUserId, "per", mPer,
						"page", mPage);
		return url;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
}
