/*
 * Mirror of LikeRequest: a POST to the user's unlike path with the id only in the URL, but the
 * reply is read as a plain PObjectResponse rather than a Like.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class UnLikeRequest extends PRequestBase<PObjectResponse> {

    private int mUserId;

    public UnLikeRequest(int userId) {
        super(PObjectResponse.class);
        mUserId = userId;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + mUserId +"/unlike";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

}
