/*
 * Sends a DELETE for one route by id; for example, id 3 gives /v17/routes/3, answered with a
 * generic object response.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteRouteRequest extends PRequestBase<PObjectResponse> {

    private int mId;

    public DeleteRouteRequest(int id) {
        super(PObjectResponse.class);
        mId = id;
    }

    @Override
    public String getUrl() {
        return "/v17/routes/" + mId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.DELETE;
    }

}
