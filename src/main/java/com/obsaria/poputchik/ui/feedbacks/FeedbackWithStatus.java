/*
 * Pairs an IFeedback with a FeedbackStatus so the list can draw pending rows differently. The
 * factories either wrap server data as NORMAL or build a local placeholder Feedback marked
 * IN_PROGRESS. COMPARATOR orders entries newest first and is used both for the initial sort and
 * for each insertion into the adapter.
 */
package com.obsaria.poputchik.ui.feedbacks;

import com.obsaria.poputchik.model.Feedback;
import com.obsaria.poputchik.model.IFeedback;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Comparator;

public class FeedbackWithStatus {
    /**
     * Newest first: for createdAt values of 200 and 100, compare returns -1, so the 200 entry
     * comes first. Equal times give 0.
     */
    public static Comparator<FeedbackWithStatus> COMPARATOR = new Comparator<FeedbackWithStatus>() {
        @Override
        public int compare(FeedbackWithStatus lhs, FeedbackWithStatus rhs) {
            return lhs.iFeedback.getCreatedAt() > rhs.iFeedback.getCreatedAt() ?
                    -1 : lhs.iFeedback.getCreatedAt() < rhs.iFeedback.getCreatedAt() ?
                    1 : 0;
        }
    };

    public FeedbackWithStatus(IFeedback like, FeedbackStatus status) {
        iFeedback = like;
        this.status = status;
    }

    /**
     * Produces one NORMAL wrapper per input entry, keeping the input's order; the caller sorts
     * afterwards.
     */
    public static FunList<FeedbackWithStatus> makeNormalStatusList(FunList<IFeedback> list) {
        FunList<FeedbackWithStatus> result = list.map(new Func1<IFeedback, FeedbackWithStatus>() {
            @Override
            public FeedbackWithStatus call(IFeedback t) {
                return new FeedbackWithStatus(t, FeedbackStatus.NORMAL);
            }
        });

        return result;
    }

    /**
     * Builds an optimistic row from caller-supplied fields. Reusing the original id and createdAt
     * keeps the placeholder at the same sorted position.
     */
    public static FeedbackWithStatus makeInProgressFeedback(int id, int forUserId, User author, Long createdAt, String text) {
        Feedback feedback = new Feedback(id, forUserId, createdAt, author, text);
        return new FeedbackWithStatus(feedback, FeedbackStatus.IN_PROGRESS);
    }

    public final IFeedback iFeedback;
    public final FeedbackStatus status;
}
