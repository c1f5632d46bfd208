/*
 * Shows one seat on a route card: either an occupied seat with the user's avatar and a delete
 * mark, or a free seat. setUser inflates the matching layout into this view and wires clicks to
 * the SeatViewListener. An occupied seat reports its user and current editing flag, while a free
 * seat reports null and false.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;

public class SeatView extends LinearLayout
{
	private SeatViewListener mListener;
	private AvatarView vAvatar;
	private ImageView      ivDelete;
	private User           mUser;
	private boolean isEditing;

	public interface SeatViewListener
	{
		void onSeatClicked(User user, boolean isEditing);
	}

	public SeatView(Context context)
	{
		super(context);
		init(context);
	}

	public SeatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	void init(Context context)
	{

	}

	public void setUser(User user)
	{
		mUser = user;
		if(mUser != null)
		{
			// Each call adds a newly inflated layout to this view without removing earlier
			// children.
			View view = LayoutInflater.from(
					getContext()).inflate(R.layout.grid_item_route_card_seat, this
			);
			vAvatar = (AvatarView) view.findViewById(R.id.vIRCSAvatar);
			ivDelete = (ImageView) view.findViewById(R.id.ivIRCSDelete);
			vAvatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// mUser and isEditing are read at click time, so later setDeleteMode calls are
					// reflected.
					if(mListener != null)
						mListener.onSeatClicked(mUser, isEditing);
				}
			});

			vAvatar.loadInternalUserAvatar(user);
			// A new occupied seat starts outside edit mode, with the delete mark hidden.
			setDeleteMode(false);
		}
		else
		{
			View view = LayoutInflater.from(
					getContext()).inflate(R.layout.grid_item_route_card_free_seat, this
			);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(mListener != null)
						mListener.onSeatClicked(null, false);
				}
			});
		}
	}

	public void setDeleteMode(boolean mode)
	{
		// For a free seat ivDelete is never assigned, so the call does nothing and isEditing stays
		// false.
		if(mUser != null)
		{
			ivDelete.setVisibility(mode ? View.VISIBLE : View.GONE);
			isEditing = mode;
		}
	}

	public void setListener(SeatViewListener listener)
	{
		mListener = listener;
	}
}
