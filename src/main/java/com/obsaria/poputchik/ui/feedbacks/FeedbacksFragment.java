/*
 * Shows one user's feedback and likes, loaded through GetUserProfileRequest, and lets the
 * signed-in user create, edit or delete a text feedback through a bottom input box. Each send
 * disables the box and puts an IN_PROGRESS placeholder in the list. The reply then either swaps in
 * the server's Feedback or restores the previous row and text. The box's send listener switches
 * between CreateFeedbackListener and EditFeedbackListener, and mInput, built in getBottomView, is
 * shared by setData and both listeners.
 */
package com.obsaria.poputchik.ui.feedbacks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.feedbacks.CreateFeedbackRequest;
import com.obsaria.poputchik.api.feedbacks.DeleteFeedbackRequest;
import com.obsaria.poputchik.api.feedbacks.UpdateFeedbackRequest;
import com.obsaria.poputchik.api.user.GetUserProfileRequest;
import com.obsaria.poputchik.model.Feedback;
import com.obsaria.poputchik.model.IFeedback;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.InputSendBTNTextBox;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Collections;

public class FeedbacksFragment extends PBaseListFragment<FeedbackAdapter, IFeedback>
        implements IFeedback.OnFeedbackClickListener {
    public static final String FOR_USER_KEY = "FOR_USER_ID_KEY";
    public static final String ARG_FEEDBACK_ID = "feedbackid";

    /**
     * Separate cache-key ids for each request kind, so a profile load, create, edit and delete
     * never share a pending request.
     */
    public static int KEY_USER_PROFILE = 181;
    public static int KEY_CREATE_FEEDBACK = 182;
    public static int KEY_EDIT_FEEDBACK = 183;
    public static int KEY_DELETE_FEEDBACK = 184;

    private User mForUser;
    private int mFeedbackId;
    private InputSendBTNTextBox mInput;

    /**
     * A feedbackId of -1 means no entry to scroll to, which is the value the one-argument overload
     * passes.
     */
    public static FeedbacksFragment newInstance(User forUser, int feedbackId) {
        FeedbacksFragment fragment = new FeedbacksFragment();
        fragment.putArg(FOR_USER_KEY, forUser);
        fragment.putArg(ARG_FEEDBACK_ID, feedbackId);
        return fragment;
    }

    public static FeedbacksFragment newInstance(User forUser) {
        return newInstance(forUser, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so any base-class code run from there
        // already sees them. A missing feedback id falls back to -1.
        mForUser = getArg(FOR_USER_KEY, User.class);
        mFeedbackId = getArg(ARG_FEEDBACK_ID, Integer.class, -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getBottomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setData and the send listeners enable it, fill it and swap its
        // listener later.
        mInput = new InputSendBTNTextBox(container.getContext());
        mInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mInput.setHint(getString(R.string.write_feedback));
        return mInput;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.feedbacks_title);
    }

    @Override
    protected FeedbackAdapter createAdapter(Context ctx) {
        return new FeedbackAdapter(ctx, this);
    }

    private void setData(User user) {
        // The list is sorted before it reaches the adapter, so adapter positions match the indexes
        // in feeds, which the scroll lookup below relies on.
        FunList<FeedbackWithStatus> feeds = FeedbackWithStatus.makeNormalStatusList(user.getFullFeedbackList());
        Collections.sort(feeds, FeedbackWithStatus.COMPARATOR);
        getAdapter().refresh(feeds);
        // True when the signed-in user already wrote a text feedback here. Likes don't count.
        final boolean hasMyFeed = feeds.any(new Func1<FeedbackWithStatus, Boolean>() {
            @Override
            public Boolean call(FeedbackWithStatus feedbackWithStatus) {
                return feedbackWithStatus.iFeedback.getAuthor().thisIsMe() && !feedbackWithStatus.iFeedback.isLike();
            }
        });

        // Guests, one's own profile, and authors who already have a text feedback get a disabled
        // box. Otherwise the box starts in create mode.
        if (User.isCurrentUserGuest() || user.thisIsMe() || hasMyFeed) {
            mInput.setEnabled(false);
        } else {
            mInput.setEnabled(true);
            mInput.setOnSendBtnClickListener(new CreateFeedbackListener(getAdapter()));
        }

        if (mFeedbackId != -1) {
            // Counts entries before the first one with the requested id. That count is its list
            // position, and -1 is treated as not found.
            final int position = feeds.countUntil(new Func1<FeedbackWithStatus, Boolean>() {
                @Override
                public Boolean call(FeedbackWithStatus feedback) {
                    return feedback.iFeedback.getId() == mFeedbackId;
                }
            });

            if (position != -1) {
                getListView().setSelection(position);
            }
        }
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.no_likes));
    }

    @Override
    protected void runAsyncRequest(FeedbackAdapter adapter, ListView listView) {
        // On success the progress view is hidden before the list is filled.
        executeOrContinueRequest(new GetUserProfileRequest(mForUser.getId()),
                getOrCreateCacheKey(KEY_USER_PROFILE), new PToastedRequestListener<User>(this) {
                    @Override
                    public void onSuccess(User user) {
                        showProgressView(false);
                        setData(user);
                    }
                });
    }

    @Override
    public void onEditFeedbackButtonClick(final FeedbackWithStatus feedback) {
        // Switches the box into edit mode for this entry and enables it, even though setData
        // disabled it because the user already has a feedback.
        mInput.setText(feedback.iFeedback.getText());
        mInput.setOnSendBtnClickListener(new EditFeedbackListener(feedback, getAdapter()));
        mInput.setEnabled(true);
    }


    @Override
    public void onFeedbackClick(User user) {
        pushFragment(ProfileFragment.newInstance(user), false);
    }

    private class EditFeedbackListener implements InputSendBTNTextBox.OnSendBtnClickListener {
        private final FeedbackWithStatus mFeedback;
        private final FeedbackAdapter mAdapter;

        public EditFeedbackListener(FeedbackWithStatus feedback, FeedbackAdapter adapter) {
            mFeedback = feedback;
            mAdapter = adapter;
        }

        @Override
        public void onClick(CharSequence text) {
            // The box is cleared at once. The failure paths below put the original text back.
            mInput.setText("");
            // Sending empty text deletes the feedback
            if (TextUtils.isEmpty(text)) {
                // The placeholder keeps the original id, author, time and text, so it occupies the
                // same sorted slot while the delete is pending.
                final FeedbackWithStatus fakeFeedback = FeedbackWithStatus.makeInProgressFeedback(
                        mFeedback.iFeedback.getId(), mFeedback.iFeedback.getUserId(),
                        mFeedback.iFeedback.getAuthor(),mFeedback.iFeedback.getCreatedAt(),
                        mFeedback.iFeedback.getText());
                mInput.setEnabled(false);
                mAdapter.removeItem(mFeedback);
                mAdapter.add(fakeFeedback, FeedbackWithStatus.COMPARATOR);
                executeOrContinueRequestNoCache(new DeleteFeedbackRequest(mFeedback.iFeedback.getId()),
                        getOrCreateCacheKey(KEY_DELETE_FEEDBACK), new PToastedRequestListener<PObjectResponse>(FeedbacksFragment.this) {
                            @Override
                            public void onSuccess(PObjectResponse feedback) {
                                // After a delete the user has no text feedback, so the box returns
                                // to create mode and is enabled.
                                mAdapter.removeItem(fakeFeedback);
                                mInput.setOnSendBtnClickListener(new CreateFeedbackListener(getAdapter()));
                                mInput.setEnabled(true);
                            }

                            @Override
                            public void onFailure(PResponse responseBase) {
                                super.onFailure(responseBase);
                                mAdapter.removeItem(fakeFeedback);
                                // On failure the untouched original row returns. The edit listener
                                // stays attached, so the next send edits again.
                                mAdapter.add(mFeedback, FeedbackWithStatus.COMPARATOR);
                                mInput.setText(mFeedback.iFeedback.getText());
                                mInput.setEnabled(true);
                            }
                        });
            } else {
                // Same as the delete path, except the placeholder already shows the new text.
                final FeedbackWithStatus fakeFeedback = FeedbackWithStatus.makeInProgressFeedback(
                        mFeedback.iFeedback.getId(), mFeedback.iFeedback.getUserId(),
                        mFeedback.iFeedback.getAuthor(), mFeedback.iFeedback.getCreatedAt(),
                        text.toString());
                mInput.setEnabled(false);
                mAdapter.removeItem(mFeedback);
                mAdapter.add(fakeFeedback, FeedbackWithStatus.COMPARATOR);
                executeOrContinueRequestNoCache(new UpdateFeedbackRequest(mFeedback.iFeedback.getId(), text.toString()),
                        getOrCreateCacheKey(KEY_EDIT_FEEDBACK), new PToastedRequestListener<Feedback>(FeedbacksFragment.this) {
                            @Override
                            public void onSuccess(Feedback feedback) {
                                mAdapter.removeItem(fakeFeedback);
                                // The server's Feedback replaces the placeholder as a NORMAL row,
                                // then the box returns to create mode.
                                mAdapter.add(new FeedbackWithStatus(feedback, FeedbackStatus.NORMAL), FeedbackWithStatus.COMPARATOR);
                                mInput.setOnSendBtnClickListener(new CreateFeedbackListener(getAdapter()));
                                mInput.setText("");
                            }

                            @Override
                            public void onFailure(PResponse responseBase) {
                                super.onFailure(responseBase);
                                mAdapter.removeItem(fakeFeedback);
                                mAdapter.add(mFeedback, FeedbackWithStatus.COMPARATOR);
                                mInput.setText(mFeedback.iFeedback.getText());
                                mInput.setEnabled(true);
                            }
                        });
            }
        }
    }

    private class CreateFeedbackListener implements InputSendBTNTextBox.OnSendBtnClickListener {
        private final FeedbackAdapter mAdapter;

        public CreateFeedbackListener(FeedbackAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onClick(final CharSequence text) {
            // The placeholder has id -1, the signed-in user as author and the current time, so the
            // newest-first comparator puts it at the top.
            final FeedbackWithStatus fakeFeedback = FeedbackWithStatus.makeInProgressFeedback(
                    -1, mForUser.getId(), PSessionInfo.getInstance().getCurrentUser(),
                    System.currentTimeMillis(), text.toString());

            // Empty text sends no request, adds no row and leaves the box enabled.
            if (!TextUtils.isEmpty(text)) {
                mInput.setEnabled(false);
                // The box stays disabled from here on. Only a failure re-enables it, so a
                // successful create leaves it disabled.
                mAdapter.add(fakeFeedback, FeedbackWithStatus.COMPARATOR);

                executeOrContinueRequestNoCache(new CreateFeedbackRequest(mForUser.getId(), text.toString()),
                        getOrCreateCacheKey(KEY_CREATE_FEEDBACK), new PToastedRequestListener<Feedback>(FeedbacksFragment.this) {
                            @Override
                            public void onSuccess(Feedback feedback) {
                                mInput.setText("");
                                mAdapter.removeItem(fakeFeedback);
                                mAdapter.add(new FeedbackWithStatus(feedback, FeedbackStatus.NORMAL), FeedbackWithStatus.COMPARATOR);
                            }

                            @Override
                            public void onFailure(PResponse responseBase) {
                                super.onFailure(responseBase);
                                mAdapter.removeItem(fakeFeedback);
                                // On failure the typed text goes back into the box so it can be
                                // resent.
                                mInput.setText(text);
                                mInput.setEnabled(true);
                            }
                        });
            }
        }
    }
}
