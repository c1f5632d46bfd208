/*
 * Describes a DELETE call on the user_cars path for one car id, expecting a PObjectResponse; the
 * id is fixed at construction and appears only in the URL.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteUserCarRequest extends PRequestBase<PObjectResponse> {

    private int mId;

    public DeleteUserCarRequest(int id) {
        super(PObjectResponse.class);
        mId = id;
    }

    @Override
    public String getUrl() {
        return "/v17/user_cars/" + mId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.DELETE;
    }

}
