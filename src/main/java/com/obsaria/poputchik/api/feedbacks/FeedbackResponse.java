/*
 * Typed reply whose payload is one Feedback_16, which getFeedback returns through a cast to the
 * class getPayloadType reports.
 */
package com.obsaria.poputchik.api.feedbacks;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Feedback_16;

public class FeedbackResponse extends BaseResponse2 {

    public Feedback_16 getFeedback() {
        return (Feedback_16) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Feedback_16.class;
    }
}
