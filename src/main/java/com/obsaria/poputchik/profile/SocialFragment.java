/*
 * Shows the invite-friends buttons and sends each tap to its screen by pushing a fragment through
 * the ISliding controller. setHelperButton wires the VK, SMS and e-mail buttons so that each opens
 * a FriendListFragment built for its own helper type, and the last button opens
 * InvitedUserListFragment instead.
 */
package com.obsaria.poputchik.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.slide.ISliding;

/**
 * The invite-friends screen of the old navigation: one button per helper that lists friends
 * (VK, SMS, e-mail) opens its FriendListFragment, and one more opens the invited users.
 */
public class SocialFragment extends BaseFragment<ISliding> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pull-to-refresh is turned off, because this screen loads no data to reload.
		setRefreshEnabled(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_screen_social, container, false);
		setHelperButton(view, R.id.btnSocialVK, SharingEnabledActivity.SHARING_HELPER_VKONTAKTE);
		setHelperButton(view, R.id.btnSocialSMS, SharingEnabledActivity.SHARING_HELPER_SMS);
		setHelperButton(view, R.id.btnSocialEmail, SharingEnabledActivity.SHARING_HELPER_EMAIL);
		view.findViewById(R.id.btnSocialInvited).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getController().pushFragment(new InvitedUserListFragment(), false);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The action bar is prepared on every start rather than once at creation.
		getBaseActivity().prepareActionBar(getController(), true, getString(R.string.social_title),
				Integer.MIN_VALUE, true, false);
	}

	/**
	 * helperType is final so each click listener keeps the type of its own button. Adding a helper
	 * takes one more call with its button id and type.
	 */
	private void setHelperButton(View view, int buttonId, final int helperType) {
		view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getController().pushFragment(FriendListFragment.newInstance(helperType), false);
			}
		});
	}
}
