/*
 * Describes a GET of one user's invited_users list, answered as a UserListResponse; the
 * constructor's id is spliced into the path, e.g. 7 gives /v17/users/7/invited_users.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;

public class GetInvitedUsersRequest extends PRequestBase<UserListResponse> {

    private int mId;

    public GetInvitedUsersRequest(int id) {
        super(UserListResponse.class);
        mId = id;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + mId + "/invited_users";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
