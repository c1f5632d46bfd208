/*
 * Describes a PUT that replaces a feedback's text: the id goes into the URL path, only the text
 * field is annotated for the JSON body, and the reply is read as a Feedback.
 */
package com.obsaria.poputchik.api.feedbacks;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Feedback;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateFeedbackRequest extends PRequestBase<Feedback> {

    /**
     * Read only by getUrl; unlike mFeedbackText it carries no JsonProperty annotation.
     */
    private int mFeedbackId;

    public UpdateFeedbackRequest(int feedbackId, String feedbackText) {
        super(Feedback.class);
        mFeedbackId = feedbackId;
        mFeedbackText = feedbackText;
    }

    @JsonProperty("text")
    private String mFeedbackText;

    @Override
    public String getUrl() {
        return "/v17/feedbacks/" + mFeedbackId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.PUT;
    }
}
