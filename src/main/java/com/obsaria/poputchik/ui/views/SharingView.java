/*
 * A button for one social network whose drawable gains state_profile_connected when the profile
 * counts as connected. That happens either because an XML attribute forces it or because a
 * non-empty social id was set. The network value from the Social styleable becomes a helper id one
 * greater than it, or -1, and getHelperId exposes it.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.obsaria.poputchik.R;

public class SharingView extends Button
{

	private static final int VK = 0;
	private static final int FB = 1;
	private static final int TW = 2;
	private static final int GP = 3;

	private int mSharingHelperID;
	private String mProfileId = "";

	private boolean setAsConnected = false;

	public SharingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public SharingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Social, 0, 0);
		try
		{
			// Styleable index 2 forces the connected state. Index 1 gives the network, or -1 when
			// it is unset.
			setAsConnected = typedArray.getBoolean(2, false);
			int socialNetwork = typedArray.getInt(1, -1);
			
			// Example: a network value of 2 gives TW + 1 = 3. Values outside 0 to 3 give -1, so
			// ids 1 to 4 stand for the four known networks.
			switch (socialNetwork)
			{
				case 0:
					mSharingHelperID = VK + 1;
					break;
					
				case 1:
					mSharingHelperID = FB + 1;
					break;
					
				case 2:
					mSharingHelperID = TW + 1;
					break;
					
				case 3:
					mSharingHelperID = GP + 1;
					break;
					
				default:
					mSharingHelperID = -1;
					break;
			}
		}
		
		finally
		{
			// recycle typedArray
			typedArray.recycle();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		final int[] stateConnected = {R.attr.state_profile_connected};
		// One extra slot is requested so the connected state can be merged into the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(this.isProfileConnected())
			mergeDrawableStates(drawableState, stateConnected);
		return drawableState;
	}

	public void setSocialId(String id)
	{
		mProfileId = id;
		// Refreshing makes onCreateDrawableState run again so the look follows the new id. A null
		// or empty id counts as not connected unless the attribute forced it.
		refreshDrawableState();
	}

	public String getSocialId()
	{
		return mProfileId;
	}

	public int getHelperId()
	{
		return mSharingHelperID;
	}

	public boolean isProfileConnected()
	{
		return setAsConnected || !TextUtils.isEmpty(mProfileId);
	}

}
