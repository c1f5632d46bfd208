/*
 * Describes a POST to one user's like path, answered as a Like model; the target user id lives
 * only in the URL, e.g. 5 gives /v17/users/5/like.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Like;

public class LikeRequest extends PRequestBase<Like> {

    private int mUserId;

    public LikeRequest(int userId) {
        super(Like.class);
        mUserId = userId;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + mUserId +"/like";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

}
