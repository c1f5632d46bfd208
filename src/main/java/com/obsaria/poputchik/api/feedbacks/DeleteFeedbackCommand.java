/*
 * Builds an authenticated DELETE for one feedback and passes no response class. The feedback id
 * both tags the command through setIdTag and forms the path.
 */
package com.obsaria.poputchik.api.feedbacks;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

import java.util.Locale;

public class DeleteFeedbackCommand extends TokenCommand2 {

    public DeleteFeedbackCommand() {
    }

    public DeleteFeedbackCommand(Context context, String token, int feedbackId) {
        super(token);
        setIdTag(feedbackId);
        // Locale.US keeps the digits ASCII whatever the device locale, so id 42 gives
        // "/v16/feedbacks/42".
        configure(context, "/v16/" + String.format(Locale.US, "feedbacks/%d", feedbackId),
                RestOptions2.Method.DELETE, null);
    }
}
