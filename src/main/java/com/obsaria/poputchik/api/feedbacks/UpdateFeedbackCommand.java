/*
 * Builds an authenticated PUT that replaces a feedback's text and expects a FeedbackResponse. The
 * feedback id tags the command and forms the path in the same way as in DeleteFeedbackCommand.
 * Jackson names the new text "text".
 */
package com.obsaria.poputchik.api.feedbacks;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public class UpdateFeedbackCommand extends TokenCommand2 {

    @JsonProperty("text")
    private String mFeedbackText;

    public UpdateFeedbackCommand() {
    }

    public UpdateFeedbackCommand(Context context, String token, int feedbackId, String feedbackText) {
        super(token);
        setIdTag(feedbackId);
        mFeedbackText = feedbackText;
        configure(context, "/v16/" + String.format(Locale.US, "feedbacks/%d", feedbackId),
                RestOptions2.Method.PUT, FeedbackResponse.class);
    }
}
