/*
 * Shows the users invited by the signed-in user and opens a profile when one is tapped. Each
 * onStart sets the action bar title and calls getInvitedFriends, which shows the loading state and
 * queues a GetInvitedUsersCommand under the fragment tag. mClient receives the result, fills the
 * shared adapter and switches the empty view to its no-friends state. The fragment subscribes to
 * that tag in onResume and unsubscribes in onPause.
 */
package com.obsaria.poputchik.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.user.GetInvitedUsersCommand;
import com.obsaria.poputchik.api.user.UserListResponse2;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.view.EmptyView;

public class InvitedUserListFragment extends BaseFragment<ISliding> {
	private EmptyView vEmptyView;
	private InvitedUserListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRefreshEnabled(false);

		// The adapter is created only once per instance, so a later onCreate on the same object
		// keeps the existing one and its rows.
		if (mAdapter == null) {
			mAdapter = new InvitedUserListAdapter(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_friends, container, false);

		ListView listView = (ListView) view.findViewById(R.id.lvFriends);

		vEmptyView = (EmptyView) view.findViewById(R.id.vFriendsEmptyView);

		// The list swaps itself for vEmptyView whenever the adapter has no rows, which is where
		// the loading or no-friends icon and text appear.
		listView.setEmptyView(vEmptyView);

		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				User_16 user = (User_16) mAdapter.getItem(position);

				ProfileFragment.showProfileFragment(getController(), user, false);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		subscribe(getFragmentTag());
	}

	@Override
	public void onPause() {
		super.onPause();

		unsubscribe(getFragmentTag());
	}

	@Override
	public void onStart() {
		super.onStart();

		getBaseActivity().prepareActionBar(getController(), true, getString(R.string.social_invited_friends), Integer.MIN_VALUE, true, false);

		getInvitedFriends();
	}

	private void setEmptyViewLoading(boolean loading) {
		// Icon and text both follow the flag: true shows the wait image with the loading text,
		// false the hand-up image with the no-friends text.
		vEmptyView.setIconAndText(getResources().getDrawable(loading ? R.drawable.wait : R.drawable.kolobog_hand_up), getString(loading ? R.string.loading : R.string.social_friends_no_friends));
	}

	public void getInvitedFriends() {
		showProgress(true);
		setEmptyViewLoading(true);

		// The request carries the stored token and the current user's id, and is tagged with the
		// fragment tag that onResume subscribes to.
		addTask(mClient, getFragmentTag(), new GetInvitedUsersCommand(getActivity(), LoginInfoDAO.getToken(), LoginInfoDAO.getCurrentUserId()));
	}

	private SuperCommand.Client mClient = new SuperCommand.Client() {

		@Override
		public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
			// Results can arrive after the fragment is detached, when resources and views are no
			// longer usable, so they are dropped.
			if (!isAdded())
				return;

			BaseActivity act = getBaseActivity();
			BaseRestSuperCommand2 brsc = (BaseRestSuperCommand2) sc;
			BaseResponse2 response = brsc.getBaseResponse2();

			// The adapter is refreshed only when handleError returns false; the loading state and
			// progress are cleared in every case.
			if (!act.handleError(sc, requestParsingSuccess, act.dialogModel())) {
				mAdapter.refresh(((UserListResponse2) response).getUsers());
			}

			setEmptyViewLoading(false);
			showProgress(false);
		}

	};

}
