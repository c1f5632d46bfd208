/*
 * Sends a DELETE to the notifications collection path itself, with no id or parameters, unlike the
 * single-notification request, which appends an id; the reply is a generic object response.
 */
package com.obsaria.poputchik.api.notifications;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteAllNotificationsRequest extends PRequestBase<PObjectResponse> {

    public DeleteAllNotificationsRequest() {
        super(PObjectResponse.class);
    }

    @Override
    public String getUrl() {
        String url = "/v17/notifications";
        return url;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.DELETE;
    }
}
