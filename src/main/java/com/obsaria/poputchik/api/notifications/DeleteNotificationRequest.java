/*
 * Sends a DELETE for a single notification, addressed by appending its id to the notifications
 * path. For example, id 42 gives /v17/notifications/42, and the reply is read as a generic object
 * response.
 */
package com.obsaria.poputchik.api.notifications;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteNotificationRequest extends PRequestBase<PObjectResponse> {

    private int mNotificationId;

    public DeleteNotificationRequest(int notificationId) {
        super(PObjectResponse.class);
        mNotificationId = notificationId;
    }

    @Override
    public String getUrl() {
        String url = "/v17/notifications/" + mNotificationId;
        return url;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.DELETE;
    }
}
