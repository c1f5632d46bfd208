/*
 * Fetches one page of all events by GET.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;

public class GetAllEventsRequest extends PRequestBase<EventsListResponse> {

    private int mPer;
    private int mPage;


    public GetAllEventsRequest(int page, int per) {
        super(EventsListResponse.class);
        mPer = per;
        mPage = page;
    }

    @Override
    public String getUrl() {
        // The constructor takes page before per, but the URL lists per first; page 2 with per 20
        // gives /v17/events?per=20&page=2.
        return "/v17/events?per="+mPer+"&page="+mPage;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
