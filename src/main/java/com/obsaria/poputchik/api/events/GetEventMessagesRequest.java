/*
 * Requests a window of messages for one event by GET. The event id goes in the path and the paging
 * controls go in as query parameters.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;

public class GetEventMessagesRequest extends PRequestBase<EventMessagesListResponse> {

    private int mEventId;
    private int mStartId;
    private int mOffset;
    private int mLimit;
    private int mDirection;


    /**
     * The directon argument is stored as mDirection and sent as the direction parameter.
     */
    public GetEventMessagesRequest(int eventId, int startId, int offset, int limit, int directon) {
        super(EventMessagesListResponse.class);
        mEventId = eventId;
        mStartId = startId;
        mOffset = offset;
        mLimit = limit;
        mDirection = directon;
    }

    @Override
    public String getUrl() {
        // start_id, offset, limit and direction are passed to makeUrlParamString as name-value
        // pairs in that order, and its result is appended right after the event_messages path.
        return String.format(
                "/v17/events/%d/event_messages%s", mEventId,
                makeUrlParamString("start_id", mStartId,
                        "offset", mOffset,
                        "limit", mLimit,
                        "direction", mDirection));
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
