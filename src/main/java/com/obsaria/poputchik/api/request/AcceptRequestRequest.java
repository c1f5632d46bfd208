/*
 * Sends a POST that accepts one request, with the request id in the path and a comment field, and
 * reads the reply as a generic object response.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AcceptRequestRequest extends PRequestBase<PObjectResponse> {
	
	private int mId;
	/**
	 * Only the comment is annotated for Jackson; the id travels in the URL, so id 9 posts to
	 * /v17/requests/9/accept.
	 */
	@JsonProperty ("comment")
	private String mComment;
	
	public AcceptRequestRequest(int id, String comment){
		super(PObjectResponse.class);
		mId = id;
		mComment = comment;
	}
	
	@Override
	public String getUrl() {
		return "/v17/requests/" + mId + "/accept";
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.POST;
	}

}
