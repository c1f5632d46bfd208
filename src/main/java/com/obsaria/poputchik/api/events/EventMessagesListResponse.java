/*
 * List response typed to EventMessage entries, returned by the event messages request.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.EventMessage;

public class EventMessagesListResponse extends PListResponse<EventMessage> {
}
