/*
 * Unsubscribes from one event by POSTing to that event's unsubscribe path and reads the reply as
 * an Event.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Event;

public class EventUnsubscribeRequest extends PRequestBase<Event> {

    /**
     * Set from the constructor's routeId argument; for example, 42 gives
     * /v17/events/42/unsubscribe.
     */
    private int mEventId;


    public EventUnsubscribeRequest(int routeId) {
        super(Event.class);
        mEventId = routeId;
    }

    @Override
    public String getUrl() {
        return "/v17/events/"+mEventId+"/unsubscribe";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
