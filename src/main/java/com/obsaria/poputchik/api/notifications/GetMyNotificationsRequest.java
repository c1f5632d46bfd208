/*
 * Sends a GET for the notification list to the same path that the delete-all request targets,
 * using GET instead of DELETE.
 */
package com.obsaria.poputchik.api.notifications;

import com.obsaria.poputchik.api.PRequestBase;

public class GetMyNotificationsRequest extends PRequestBase<NotificationsListResponse> {

    public GetMyNotificationsRequest() {
        super(NotificationsListResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/notifications";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
