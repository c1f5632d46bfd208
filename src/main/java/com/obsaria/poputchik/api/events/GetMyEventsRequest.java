/*
 * Fetches the favorite events with a GET on the favorites path, with no paging parameters, and
 * reads the reply as an EventsListResponse.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;

public class GetMyEventsRequest extends PRequestBase<EventsListResponse> {

    public GetMyEventsRequest() {
        super(EventsListResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/events/favorites";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
