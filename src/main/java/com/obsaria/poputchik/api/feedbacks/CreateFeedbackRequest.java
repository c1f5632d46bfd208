/*
 * Describes a feedback-creation call: a POST to a fixed relative path whose JSON body carries the
 * target user id and the text, with the reply read as a Feedback.
 */
package com.obsaria.poputchik.api.feedbacks;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Feedback;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateFeedbackRequest extends PRequestBase<Feedback> {

    @JsonProperty("user_id")
    private int mForUserId;

    @JsonProperty("text")
    private String mFeedbackText;

    /**
     * Both values go straight into the annotated fields, which Jackson writes out as user_id and
     * text.
     */
    public CreateFeedbackRequest(int userId, String feedbackText) {
        super(Feedback.class);
        mForUserId = userId;
        mFeedbackText = feedbackText;
    }

    @Override
    public String getUrl() {
        return "/v17/feedbacks";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
