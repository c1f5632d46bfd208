/*
 * Draws one seat of a route card as either an occupied seat with the user's avatar and a delete
 * badge, or a free seat. setUser picks which layout to inflate from whether the user is null.
 * setDeleteMode toggles the badge, and taps go to the listener with the seat's user and edit flag.
 */
package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.ui.views.AvatarView;

public class SeatView extends LinearLayout {

	//view with user
	private AvatarView vAvatar;
	private ImageView ivDelete;

	/**
	 * Mirrors whether the delete badge is shown and is sent with avatar taps. It only changes for
	 * an occupied seat.
	 */
	private boolean isEditing;

	private SeatViewListener mListener;
	private User_16 mUser;
	public interface SeatViewListener {
		public void onSeatClicked(User_16 user, boolean isEditing);
	}

	public SeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SeatView(Context context) {
		super(context);
		init(context);
	}
	void init(Context context){
	}

	/**
	 * A non-null user inflates the occupied-seat layout and wires the avatar. A null user inflates
	 * the free-seat layout, whose taps report a null user and false.
	 */
	public void setUser(User_16 user){
		mUser = user;
		if (mUser != null){
			View root = LayoutInflater.from(getContext()).inflate(
					R.layout.grid_item_route_card_seat, this);
			vAvatar = (AvatarView) root.findViewById(R.id.vIRCSAvatar);
			ivDelete = (ImageView) root.findViewById(R.id.ivIRCSDelete);

			vAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null){
						mListener.onSeatClicked(mUser, isEditing);
					}
				}
			});

			// The avatar is loaded from the full URL built out of the user's stored avatar path,
			// with the gender passed along. The seat then starts with delete mode off.
			vAvatar.loadExternalUserAvatar(User_16.getFullAvatarUrl(getContext(), user.getAvatarUrl()), user.getGender(), false);
			setDeleteMode(false);
		}else{
			View root = LayoutInflater.from(getContext()).inflate(
					R.layout.grid_item_route_card_free_seat, this);

			root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null){
						mListener.onSeatClicked(null, false);
					}
				}
			});
		}
	}

	public void setDeleteMode(boolean deleteMode) {
		// On a free seat this does nothing, because ivDelete is only found in the occupied-seat
		// layout.
		if (mUser != null){
			ivDelete.setVisibility(deleteMode ? VISIBLE : GONE);
			isEditing = deleteMode;
		}
	}

	public void setListener(SeatViewListener listener) {
		mListener = listener;
	}
}
