/*
 * Fetches one page of the users subscribed to an event and reads the reply as a UserListResponse.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.user.UserListResponse;

public class GetEventSubscribersRequest extends PRequestBase<UserListResponse> {

    private int mEventId;
    private int mPer;
    private int mPage;


    public GetEventSubscribersRequest(int eventId, int page, int per) {
        super(UserListResponse.class);
        mEventId = eventId;
        mPer = per;
        mPage = page;
    }

    @Override
    public String getUrl() {
        // per is listed before page even though the constructor takes page first; event 7 yields
        // /v17/events/7/subscribers followed by those two parameters.
        return String.format(
                "/v17/events/%d/subscribers%s", mEventId,
                makeUrlParamString("per", mPer,
                        "page", mPage));
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
