/*
 * List response type whose items deserialize as Notification objects.
 */
package com.obsaria.poputchik.api.notifications;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Notification;

public class NotificationsListResponse extends
        PListResponse<Notification> {

}
