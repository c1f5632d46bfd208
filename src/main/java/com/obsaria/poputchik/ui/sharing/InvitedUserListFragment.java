/*
 * Shows the users invited by the current session user, fetched with GetInvitedUsersRequest for
 * PSessionInfo's current user id. The base list fragment supplies the title, the adapter and the
 * empty-view text through the overrides here, and calls runAsyncRequest to load the data. On
 * success the progress view is hidden and the adapter is refreshed with the response, while other
 * outcomes are left to PToastedRequestListener.
 */
package com.obsaria.poputchik.ui.sharing;

import android.content.Context;
import android.widget.ListView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.user.GetInvitedUsersRequest;
import com.obsaria.poputchik.api.user.UserListResponse;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

public class InvitedUserListFragment extends PBaseListFragment<InvitedUserListAdapter, User> {

	/**
	 * Passed to getOrCreateCacheKey to build the key under which the invited-users request runs.
	 */
	public static final int KEY_GET_INVITED_USERS = 100500500;

	
	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.social_invited_friends);
	}

	@Override
	protected InvitedUserListAdapter createAdapter(Context ctx) {
		return new InvitedUserListAdapter(getActivity());
	}

	@Override
	protected void prepareEmptyView(EmptyView emptyView) {
		emptyView.setText(getString(R.string.social_friends_no_friends));
	}

	@Override
	protected void runAsyncRequest(final InvitedUserListAdapter adapter, ListView listView) {
		// Progress stays visible until onSuccess, which is the only place here that hides it.
		showProgressView(true);
		executeOrContinueRequestNoCache(
            new GetInvitedUsersRequest(PSessionInfo.getInstance().getCurrentUserId()),
            getOrCreateCacheKey(KEY_GET_INVITED_USERS), 
            new PToastedRequestListener<UserListResponse>(this) {
				@Override
				public void onSuccess(UserListResponse response) {
					// The qualified this points the call at the fragment rather than at the
					// anonymous listener.
					InvitedUserListFragment.this.showProgressView(false);
					adapter.refresh(response);
				}
			}
		);		
	}
}
