/*
 * Shows a user's like count and feedback count as two buttons. Their icons show whether the
 * session user has already liked that user or left feedback, and presses go to a
 * LikeFeedbackListener. setUser must be called before the buttons mean anything: it compares the
 * shown user's id with the session user's id to decide whether this is the viewer's own profile,
 * and it redraws both buttons. The nested request listeners handle successful like and unlike
 * requests. They change the User model, either for every matching user among an adapter's items or
 * for the one user shown in a view, and then refresh the display.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.model.Like;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.AbstractAdapter;

public class LikeFeedbackButtonsView extends LinearLayout{
    private Button btnLike;
    private Button btnFeedback;

    /**
     * Lets the adapter listeners pull the User out of an item without knowing the item type.
     */
    public static interface GetUserInterface<T> {
        public User getUser(T item);
    }

    public static class AdapterUnlikeListener<TItem> extends PToastedRequestListener<PObjectResponse> {
        protected User                                  mUser;
        protected GetUserInterface<TItem>               mUserGetter;
        protected AbstractAdapter<TItem>                mAdapter;

        /**
         * The intersection bound makes the adapter both an AbstractAdapter and a GetUserInterface,
         * so the cast below always succeeds; the same object is kept under two types.
         */
        public<TAdapter extends AbstractAdapter<TItem> & GetUserInterface<TItem>> AdapterUnlikeListener(User user, final TAdapter adapter,
                                                                                                        Fragment context) {
            super(context);
            mUser = user;
            mAdapter = adapter;
            mUserGetter = (GetUserInterface<TItem>)adapter;
        }

        @Override
        public void onSuccess(PObjectResponse nothing) {
            // Matches by id, so every item whose user has mUser's id is unliked, not only the
            // object passed in; the adapter is redrawn once after the loop.
            for(TItem item : mAdapter.getItems()) {
                User userItem = mUserGetter.getUser(item);
                if (mUser.getId() == userItem.getId()){
                    userItem.unlike();
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public static class AdapterLikeListener<TItem> extends PToastedRequestListener<Like> {
        protected User                                  mUser;
        protected GetUserInterface<TItem>               mUserGetter;
        protected AbstractAdapter<TItem>                mAdapter;

        public<TAdapter extends AbstractAdapter<TItem> & GetUserInterface<TItem>> AdapterLikeListener(User user, final TAdapter adapter,
                                                                                                      Fragment context) {
            super(context);
            mUser = user;
            mAdapter = adapter;
            mUserGetter = (GetUserInterface<TItem>)adapter;
        }

        @Override
        public void onSuccess(Like response) {
            // Records the session user as author of the returned like before it is stored on each
            // matching user.
            response.setAuthor(PSessionInfo.getInstance().getCurrentUser());
            for(TItem item : mAdapter.getItems()) {
                User userItem = mUserGetter.getUser(item);
                if (mUser.getId() == userItem.getId()){
                    userItem.like(response);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public static class ViewUnlikeListener extends PToastedRequestListener<PObjectResponse> {
        protected User                                  mUser;
        protected LikeFeedbackButtonsView               mView;

        public ViewUnlikeListener(User user, final LikeFeedbackButtonsView view, Fragment context) {
            super(context);
            mUser = user;
            mView = view;
        }

        @Override
        public void onSuccess(PObjectResponse nothing) {
            // Changes the shared User and then runs setUser again, so the count, icon and enabled
            // state are redrawn from it.
            mUser.unlike();
            mView.setUser(mUser);
        }
    }

    public static class ViewLikeListener extends PToastedRequestListener<Like> {
        protected User                                  mUser;
        protected LikeFeedbackButtonsView               mView;

        public ViewLikeListener(User user, final LikeFeedbackButtonsView view, Fragment context) {
            super(context);
            mUser = user;
            mView = view;
        }

        @Override
        public void onSuccess(Like response) {
            // Same as the adapter variant: the author is set before the like is attached to the
            // user and the view is redrawn.
            response.setAuthor(PSessionInfo.getInstance().getCurrentUser());
            mUser.like(response);
            mView.setUser(mUser);
        }
    }

    /**
     * Recomputed on every setUser; it disables the like button and forces coloured icons.
     */
    private boolean isMyProfile;
    private User mUser;
    private LikeFeedbackListener mListener;

    public LikeFeedbackButtonsView(Context context) {
        super(context);
        init();
    }

    public LikeFeedbackButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lt_like_feedback, this);
        btnLike = (Button)findViewById(R.id.btnLike);
        btnFeedback = (Button)findViewById(R.id.btnFeedback);
    }

    public void setUser(User user) {
        mUser = user;
        // Example: if the session user id is 7 and mUser's id is 7, this is true, so the like
        // button is disabled and shows the red icon.
        isMyProfile = PSessionInfo.getInstance().getCurrentUserId() == mUser.getId();

        showLikeButton();
        showFeedbackButton();
    }

    private void showLikeButton() {
        btnLike.setText(String.valueOf(mUser.getLikeCount()));
        // The gray icon appears only when the viewer has not liked this user and it is not their
        // own profile; on their own profile the icon is always red.
        btnLike.setCompoundDrawablesWithIntrinsicBounds(((!mUser.hasMyLike() && !isMyProfile)? R.drawable.like_gray : R.drawable.like_red), 0, 0, 0);
        if(isMyProfile) {
            // A listener set by an earlier setUser stays attached, but a disabled button delivers
            // no clicks.
            btnLike.setEnabled(false);
        } else {
            btnLike.setEnabled(true);
            btnLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null)
                        mListener.onLikeUnlikePressed(mUser, !mUser.hasMyLike());
                }
            });
        }
    }

    private void showFeedbackButton() {
        btnFeedback.setText(String.valueOf(mUser.getFeedbackCount()));
        btnFeedback.setCompoundDrawablesWithIntrinsicBounds(((!mUser.hasMyFeedback() && !isMyProfile)? R.drawable.feedback_gray : R.drawable.feedback_blue), 0, 0, 0);
        // Unlike the like button, this one stays clickable on the viewer's own profile.
        btnFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null)
                    mListener.onFeedbackPressed(mUser);
            }
        });
    }

    public void setListener(LikeFeedbackListener listener) {
        mListener = listener;
    }

    public interface LikeFeedbackListener {
        public void onLikeUnlikePressed(User user, boolean isLike);
        public void onFeedbackPressed(User user);
    }

}
