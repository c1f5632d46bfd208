/*
 * Describes a GET of one user's profile, answered as a User; the constructor's id sits between
 * users/ and /profile in the URL, and no JSON body fields are declared.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.User;

public class GetUserProfileRequest extends PRequestBase<User> {

    private int mId;

    public GetUserProfileRequest(int id) {
        super(User.class);
        mId = id;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + mId + "/profile";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
