/*
 * Builds an authenticated POST to /v16/feedbacks that creates a feedback for another user, and
 * expects a FeedbackResponse. Jackson names the recipient id and the text "user_id" and "text".
 * The path carries no id, and the command is tagged through setIdTag with the fakeFeedbackId the
 * caller supplies.
 */
package com.obsaria.poputchik.api.feedbacks;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateFeedbackCommand extends TokenCommand2 {

    @JsonProperty("user_id")
    private int mForUserId;

    @JsonProperty("text")
    private String mFeedbackText;

    public CreateFeedbackCommand(){}

    public CreateFeedbackCommand(Context context, String token, int forUserId, String feedbackText, int fakeFeedbackId) {
        super(token);
        mForUserId = forUserId;
        mFeedbackText = feedbackText;
        setIdTag(fakeFeedbackId);
        configure(context, "/v16/feedbacks", RestOptions2.Method.POST, FeedbackResponse.class);
    }
}
