/*
 * Fetches event history, with paging fixed in the URL to page 1 at 20 per page, so later pages
 * cannot be requested.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;

public class GetMyEventsHistoryRequest extends PRequestBase<EventsListResponse> {

    public GetMyEventsHistoryRequest() {
        super(EventsListResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/events/history"+"?per=20&page=1";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
