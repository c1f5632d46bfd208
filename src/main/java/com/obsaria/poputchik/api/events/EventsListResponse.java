/*
 * List response typed to Event entries, shared by the all-events, favorites and history requests.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Event;

public class EventsListResponse extends PListResponse<Event> {
}
