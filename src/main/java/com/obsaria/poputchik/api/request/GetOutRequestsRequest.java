/*
 * Sends a GET to one user's out_requests_with_user endpoint; for example, user 7 gives
 * /v17/users/7/out_requests_with_user. The reply is read as a Request list, and the class matches
 * the in-requests one except for the last path segment.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PRequestBase;

public class GetOutRequestsRequest extends PRequestBase<RequestListResponse> {

    private int mForUserId;

    public GetOutRequestsRequest(int forUserId) {
        super(RequestListResponse.class);
        mForUserId = forUserId;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + String.valueOf(mForUserId)
                + "/out_requests_with_user";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
