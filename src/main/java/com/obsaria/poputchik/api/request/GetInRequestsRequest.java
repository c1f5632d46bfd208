/*
 * Sends a GET to one user's in_requests_with_user endpoint; for example, user 7 gives
 * /v17/users/7/in_requests_with_user. The reply is read as a Request list, and the class matches
 * the out-requests one except for the last path segment.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PRequestBase;

public class GetInRequestsRequest extends PRequestBase<RequestListResponse> {

    private int mForUserId;

    public GetInRequestsRequest(int forUserId) {
        super(RequestListResponse.class);
        mForUserId = forUserId;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + String.valueOf(mForUserId)
                + "/in_requests_with_user";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
