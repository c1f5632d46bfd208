/*
 * Shows one sharing channel's friends in a searchable list and sends an invitation to the friend
 * the user taps. The channel's SharingHelper comes from the hosting SharingEnabledActivity, looked
 * up by the int given to newInstance. Friends reload on every onStart. The full result is kept in
 * mFriendList, and the search box filters it by name into the adapter without a new request. A tap
 * opens an editable invitation dialog for the Vkontakte helper and sends the default invitation
 * directly for every other helper.
 */
package com.obsaria.poputchik.ui.sharing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.ProgressFragment;
import com.obsaria.poputchik.ui.dialogs.TextInputDialog;
import com.obsaria.poputchik.ui.dialogs.TextInputDialog.TextInputDialogListener;
import com.obsaria.poputchik.ui.sharing.SharingHelper.ShareListener;
import com.obsaria.poputchik.ui.sharing.SharingHelper.UserInfo;
import com.obsaria.poputchik.ui.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends ProgressFragment {

	private static final String ARG_HELPER_TYPE = "helpertype";

	public static FriendListFragment newInstance(int helper) {
		FriendListFragment fragment = new FriendListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_HELPER_TYPE, helper);
		fragment.setArguments(args);
		return fragment;
	}

	private SharingHelper mHelper;
	private FriendListAdapter mAdapter;
	private EmptyView vEmptyView;
	private List<UserInfo> mFriendList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The host activity must implement SharingEnabledActivity, or this cast throws.
		mHelper = ((SharingEnabledActivity) getActivity()).getSharingHelper(getArguments().getInt(ARG_HELPER_TYPE));
		mAdapter = new FriendListAdapter(getActivity());
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_friends, container, false);
		ListView lvList = (ListView) rootView.findViewById(R.id.lvFriends);
		vEmptyView = (EmptyView) rootView.findViewById(R.id.vFriendsEmptyView);
		// The list shows vEmptyView whenever the adapter holds no rows.
		lvList.setEmptyView(vEmptyView);
		lvList.setAdapter(mAdapter);
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final UserInfo user = mAdapter.getItem(position);
				if (mHelper instanceof VkontakteSharingHelper) {
					showVKMessageDialog(user);
				}
				else {
					// The default invitation is social_invitation formatted with the current
					// user's id.
					sendMessageTo(user, getString(R.string.social_invitation, PSessionInfo.getInstance().getCurrentUserId()));
				}
			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.friend_list_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSubmitButtonEnabled(false);
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to SearchView's default handling. Filtering
				// happens as the text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing does nothing until friends have loaded. The match is a case-insensitive
				// substring test on mName, so "an" keeps "Anna" and "Ivan", and an empty query
				// restores the whole list.
				if (mFriendList != null) {
					final String ls = newText.toLowerCase();
					List<UserInfo> filteredList = new ArrayList<>();
					for (UserInfo info : mFriendList) {
						if (info.mName.toLowerCase().contains(ls)) {
							filteredList.add(info);
						}
					}
					mAdapter.refresh(filteredList);
				}
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void showVKMessageDialog(final UserInfo user) {
		// The dialog title names the channel and the prompt names the friend, with the default
		// invitation prefilled. Whatever text the user confirms is what gets sent.
		TextInputDialog.newInstance(getActivity(), getString(R.string.social_send_invite, mHelper.getName()),
				getString(R.string.social_invite_title, user.mName), getString(R.string.social_invite_text_title),
				getString(R.string.social_invitation, PSessionInfo.getInstance().getCurrentUserId())).setListener(
				new TextInputDialogListener() {
					@Override
					public void onFinishInputText(DialogInterface dialog, String text) {
						sendMessageTo(user, text);
					}
				}).show(getChildFragmentManager());
	}

	private void sendMessageTo(final UserInfo user, String message) {
		mHelper.sendMessage(user, message, new ShareListener() {
			@Override
			public void onSuccess(Object result) {
				// Only the Vkontakte helper shows a success toast. isAdded stops a toast after the
				// fragment has left its activity.
				if (mHelper instanceof VkontakteSharingHelper && isAdded())
					Toast.makeText(getActivity(), R.string.social_message_sent, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(String message, boolean authorizationError) {
				if (isAdded())
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading in onStart refreshes the list each time the screen becomes visible again, for
		// example after coming back from a composer.
		getFriends();
	}

	@Override
	public String getTitle(Context ctx) {
		// With no helper, the name part is empty and the title ends with a space.
		return String.format("%s %s", ctx.getString(R.string.social_friends), mHelper == null ? "" : mHelper.getName());
	}

	public void getFriends() {
		showProgress(true);
		showProgressView(true);
		mHelper.getFriends(new ShareListener() {
			@Override
			public void onSuccess(Object result) {
				if (isAdded()) {
					// The result is kept unfiltered for the search box and is assumed to be a
					// List<UserInfo>.
					mFriendList = (List<UserInfo>) result;
					mAdapter.refresh(mFriendList);
					showProgress(false);
					showProgressView(false);
				}
			}

			@Override
			public void onError(String message, boolean authorizationError) {
				// On error only the progress indicators are hidden. The previous list stays and
				// the message is not shown.
				if (isAdded()) {
					showProgress(false);
					showProgressView(false);
				}
			}
		});
	}

}
