/*
 * Fetches a single event by its id with a GET on /v17/events/{id} and reads the reply as an Event.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Event;

public class GetEventCardRequest extends PRequestBase<Event> {

    private int mId;


    public GetEventCardRequest(int id) {
        super(Event.class);
        mId=id;
    }

    @Override
    public String getUrl() {
        return "/v17/events/"+mId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
