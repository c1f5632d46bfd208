/*
 * Sends a POST that creates a request on a route, carrying the route id and a comment, and reads
 * the created Request from the reply.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Request;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendRequestRequest extends PRequestBase<Request> {

    /**
     * Jackson maps these fields to the JSON names route_id and comment.
     */
    @JsonProperty("route_id")
	private int mRouteId;
    @JsonProperty("comment")
	private String mComment;

    public SendRequestRequest(int routeId, String comment) {
        super(Request.class);
        mRouteId = routeId;
        mComment = comment;
    }

    @Override
    public String getUrl() {
        return "/v17/requests/send";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

}
