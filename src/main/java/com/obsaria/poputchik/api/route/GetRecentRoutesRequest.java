/*
 * Sends a GET for a page of recent routes, with start_id, page and per as query parameters, and
 * reads the reply as a Route list.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;

public class GetRecentRoutesRequest extends PRequestBase<RouteListResponse> {

    /**
     * Boxed, so a caller can pass null for any of the three paging values.
     */
    private Integer mStartId;
    private Integer mPage;
    private Integer mRoutesPerPage;

    /**
     * Arguments run start id, page, per, while the query names the last one per.
     */
    public GetRecentRoutesRequest(Integer startId, Integer page, Integer routesPerPage) {
        super(RouteListResponse.class);
        mStartId = startId;
        mPage = page;
        mRoutesPerPage = routesPerPage;
    }

    @Override
    public String getUrl() {
        return "/v17/routes/recent"
                + makeUrlParamString("start_id", mStartId, "page", mPage, "per", mRoutesPerPage);
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

}
