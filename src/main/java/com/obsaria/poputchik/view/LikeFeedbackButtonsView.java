/*
 * Pair of like and feedback buttons for one user profile. setUser first decides whether the
 * profile is the logged-in user's own, then sets each button's count, icon and click handler, and
 * clicks are forwarded to an optional listener. The buttons get their data only through setUser,
 * so it must be called before they show anything.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.User_16;

/**
 * Кнопки лайка и обратной свзи
 */

public class LikeFeedbackButtonsView extends LinearLayout {

	private Button	btnLike;
	private Button	btnFeedback;

	private User_16 mUser;
	private LikeFeedbackListener mListener;
	private boolean isMyProfile;

	public LikeFeedbackButtonsView(Context context) {
		super(context);
		init();
	}

	public LikeFeedbackButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_like_feedback, this);

		btnLike = (Button) findViewById(R.id.btnLike);
		btnFeedback = (Button) findViewById(R.id.btnFeedback);
	}

	public void setUser(User_16 user) {
		mUser = user;
		// Compares ids with ==. On the user's own profile the like button is disabled and both
		// icons show as active.
		isMyProfile = LoginInfoDAO.getCurrentUserId() == mUser.getId();
		showLikeButton();
		showFeedbackButton();
	}

	private void showLikeButton() {
		btnLike.setText(String.valueOf(mUser.getLikeCount()));
		// The icon is red when the viewer has already liked the profile or it is their own, and
		// gray otherwise.
		btnLike.setCompoundDrawablesWithIntrinsicBounds(mUser.hasMyLike() || isMyProfile ? R.drawable.like_red
				: R.drawable.like_gray, 0, 0, 0);
		if (isMyProfile) {
			btnLike.setEnabled(false);
		} else {
			btnLike.setEnabled(true);
			btnLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the toggled state, read from hasMyLike at click time: true asks to
					// like, false asks to unlike.
					if (mListener != null)
						mListener.onLikeUnlikePressed(mUser, !mUser.hasMyLike());
				}
			});
		}
	}

	private void showFeedbackButton() {
		btnFeedback.setText(String.valueOf(mUser.getFeedbackCount()));
		btnFeedback.setCompoundDrawablesWithIntrinsicBounds(mUser.hasMyFeedback() || isMyProfile ? R.drawable.feedback_blue
				: R.drawable.feedback_gray, 0, 0, 0);
		// Unlike the like button, the feedback button stays clickable on the user's own profile.
		btnFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onFeedbackPressed(mUser);
			}
		});
	}
	
	public void setListener(LikeFeedbackListener listener) {
		this.mListener = listener;
	}

	/** Интерфейс для обработки нажатий на кнопки лайка и обратной связи - владельцем Представления */
	public interface LikeFeedbackListener {
		void onLikeUnlikePressed(User_16 user, boolean likePressed);
		void onFeedbackPressed(User_16 user);
	}
}
