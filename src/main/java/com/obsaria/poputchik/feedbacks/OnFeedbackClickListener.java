/*
 * Receives taps on a feedback item: its edit button or its author's avatar.
 */
package com.obsaria.poputchik.feedbacks;

import com.obsaria.poputchik.db.v16.Feedback_16;
import com.obsaria.poputchik.db.v16.User_16;

public interface OnFeedbackClickListener {
    void onEditFeedbackButtonClick(Feedback_16 feedback);
    void onAvatarClick(User_16 user);
}
