/*
 * Marks whether a list entry is settled or still awaiting the server.
 */
package com.obsaria.poputchik.ui.feedbacks;

public enum FeedbackStatus {
    NORMAL,
    IN_PROGRESS,
}
