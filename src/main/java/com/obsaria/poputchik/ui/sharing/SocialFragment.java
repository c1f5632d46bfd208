package com.obsaria.poputchik.ui.sharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.TabsFragment;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The invite-friends screen: one tab with the networks whose friends can be invited, and one with
 * the users already invited.
 */
public class SocialFragment extends TabsFragment {

	public static SocialFragment newInstance() {
		return new SocialFragment();
	}

	/**
	 * The tabs are built here rather than in newInstance, which has no Context for their titles.
	 */
	@Override
	public List<TabArgs> getFragmentsArgs() {
		return Arrays.asList(
				new TabArgs(getString(R.string.social_title), NetworksFragment.class.getName(), null),
				new TabArgs(getString(R.string.social_invited_friends), InvitedUserListFragment.class.getName(), null));
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.social_title);
	}

	/**
	 * One button per helper that can list friends and send them a message (VK, SMS, e-mail). A tap
	 * opens that helper's friend list.
	 */
	public static class NetworksFragment extends NavigationFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.social_fragment, container, false);
			setHelperButton(view, R.id.btnSocialVK, SharingEnabledActivity.SHARING_HELPER_VKONTAKTE);
			setHelperButton(view, R.id.btnSocialSMS, SharingEnabledActivity.SHARING_HELPER_SMS);
			setHelperButton(view, R.id.btnSocialEmail, SharingEnabledActivity.SHARING_HELPER_EMAIL);
			return view;
		}

		private void setHelperButton(View view, int buttonId, final int helperType) {
			view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pushFragment(FriendListFragment.newInstance(helperType));
				}
			});
		}

		@Override
		public String getTitle(Context ctx) {
			return ctx.getString(R.string.social_title);
		}
	}
}
