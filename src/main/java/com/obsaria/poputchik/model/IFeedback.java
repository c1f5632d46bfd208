/*
 * Gives one read-only view of likes and text feedback, with isLike telling them apart, plus a
 * listener for feedback clicks.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.ui.feedbacks.FeedbackWithStatus;

public interface IFeedback {
    int getId();
    int getUserId();
    String getText();
    long getCreatedAt();
    User getAuthor();
    boolean isLike();

    interface OnFeedbackClickListener {
        void onFeedbackClick(User feedbackAuthor);

        void onEditFeedbackButtonClick(FeedbackWithStatus feedbackWithStatus);
    }

}
