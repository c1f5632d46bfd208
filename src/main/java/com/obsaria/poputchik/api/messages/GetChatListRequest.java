/*
 * Sends a GET for one page of the chat list and reads the reply as Chat items.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PRequestBase;

public class GetChatListRequest extends PRequestBase<ChatListResponse> {

	private int mPer;
	private int mPage;

	/**
	 * Arguments run page, then per; the message history request takes per before page, so check
	 * the order at call sites.
	 */
	public GetChatListRequest(int page, int per) {
		super(ChatListResponse.class);
		mPer = per;
		mPage = page;
	}

	@Override
	public String getUrl() {
		return "/v17/messages/chat_list?per=" + mPer + "&page=" + mPage;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
}
