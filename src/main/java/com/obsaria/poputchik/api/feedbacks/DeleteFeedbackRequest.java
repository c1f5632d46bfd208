/*
 * Describes a DELETE call for one feedback, addressed by its id in the URL path, with the reply
 * read as a generic PObjectResponse.
 */
package com.obsaria.poputchik.api.feedbacks;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

public class DeleteFeedbackRequest extends PRequestBase<PObjectResponse> {

    private int mFeedbackId;

    public DeleteFeedbackRequest(int tripId) {
        super(PObjectResponse.class);
        mFeedbackId = tripId;
    }

    @Override
    public String getUrl() {
        // For example, an id of 42 gives the path /v17/feedbacks/42.
        return "/v17/feedbacks/" + mFeedbackId;
    }

    @Override
    public PRequestBase.HttpMethodName getHttpMethod() {
        return HttpMethodName.DELETE;
    }
}
