/*
 * Screen listing ride requests involving the current user, grouped by RequestsAdapter. On resume
 * it shows the cached requests at once, then starts a server refresh through DBQueryLayer. Accept,
 * reject and cancel actions go through the same success and error callbacks, so each reply
 * replaces the list and re-enables the refresh item. Guests get a short fake refresh, and every
 * action first passes the register-offer dialog.
 */
package com.obsaria.poputchik.bids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.db.DBQueryLayer;
import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.profile.profile_v15.ProfileFragment;
import com.obsaria.poputchik.utils.BaseListRefreshFragment;
import com.obsaria.poputchik.utils.DBQueryErrorCallback;
import com.obsaria.poputchik.utils.DBQuerySuccessCallback;
import com.obsaria.poputchik.utils.ProfileUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestFragment extends BaseListRefreshFragment implements RequestListener {
	private DBQueryLayer mAsyncQueryes;
	private RequestsAdapter mAdapter;
	/**
	 * Read once in onCreate; a change of login while the fragment lives is not seen.
	 */
	boolean mIsUserGuest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsUserGuest = UserUtils.isUserGuest(getActivity());

		mAsyncQueryes = DBQueryLayer.getInstance(getBaseActivity());

		mAdapter = new RequestsAdapter(
				getActivity(),
				new ArrayList<Request>(),
				this
		);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		View content = inflater.inflate(R.layout.screen_requests_layout, null);

		ListView list = (ListView) content.findViewById(android.R.id.list);
		View emptyView = content.findViewById(android.R.id.empty);

		// The empty view has a button leading to the map; it shows only while the adapter has no
		// rows.
		list.setEmptyView(emptyView);
		list.setAdapter(mAdapter);

		emptyView.findViewById(R.id.go_to_map_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getController().onClickMap();
					}
				}
		);
		return content;
	}



	@Override
	public void onStart() {
		super.onStart();

		getBaseActivity().prepareActionBar(
				getController(),
				true,
				R.string.main_menu_requests,
				Integer.MIN_VALUE,
				true,
				false
		);
	}



	@Override
	public void onResume() {
		super.onResume();

		// Clears first because the adapter's addAll only appends.
		mAdapter.clear();
		mAdapter.addAll(mAsyncQueryes.getCachedRequests());

		// Reuses the refresh handler so that each resume shows cached data and then fetches fresh
		// data.
		onActionItemClick();
	}



	public void getBids() {
		loadServiceTask(
				new Runnable() {
					@Override
					public void run() {
						// The subscription under the fragment tag is paired with the unsubscribe
						// in onPause.
						subscribe(getFragmentTag());
						enableMenuItem(false);
						mAsyncQueryes.getRequestsAsync(
								getFragmentTag(),
								mOnGetRequestCallback,
								mOnGetRequestsError
						);
					}
				}
		);
	}



	/**
	 * Every async operation here replies with the full request list, which replaces the adapter
	 * contents.
	 */
	private DBQuerySuccessCallback<List<Request>> mOnGetRequestCallback = new DBQuerySuccessCallback<List<Request>>(){
		@Override
		public void run(List<Request> list) {
			enableMenuItem(true);
			mAdapter.clear();
			mAdapter.addAll(list);
		}
	};

	/**
	 * On failure the list is left as it was; only the refresh item is restored.
	 */
	private DBQueryErrorCallback mOnGetRequestsError = new DBQueryErrorCallback(){
		@Override
		public void run() {
			enableMenuItem(true);
		}
	};



	@Override
	public void onPause() {
		super.onPause();
		unsubscribe(getFragmentTag());
	}



	@Override
	public void showUserProfile(User user) {
		// For guests the dialog is shown and the profile is not opened.
		if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
			ProfileFragment.showProfileFragment(
					getController(),
					user,
					false
			);
		}
	}



	@Override
	public void onAcceptRequest(final Request request) {
		if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
			mAsyncQueryes.acceptRequestAsync(
					request,
					getFragmentTag(),
					mOnGetRequestCallback,
					mOnGetRequestsError
			);
		}
	}



	@Override
	public void onRejectRequest(final Request request, User user) {
		if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
			// The rejection runs only after the user confirms in the dialog.
			ProfileUtils.showDialogBidReject(
					getBaseActivity(),
					user.getFullName(),
					new Runnable() {
						@Override
						public void run() {
							mAsyncQueryes.rejectRequestAsync(
									request,
									getFragmentTag(),
									mOnGetRequestCallback,
									mOnGetRequestsError
							);
						}
					}
			);
		}
	}



	@Override
	public void onWaitRequest(final Request request, User user) {
		if (!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
			// Confirming the dialog deletes the user's outgoing request.
			ProfileUtils.showDialogBidCancel(
					getActivity(),
					user.getFullName(),
					dialogModel(),
					new Runnable() {
						@Override
						public void run() {
							mAsyncQueryes.deleteRequestAsync(request,
									getFragmentTag(),
									mOnGetRequestCallback,
									mOnGetRequestsError
							);
						}
					}
			);
		}
	}

	@Override
	protected void onActionItemClick() {
		enableMenuItem(false);
		// Guests make no server call; the spinner runs for 500 ms instead.
		if (!mIsUserGuest) {
			getBids();
		} else {
			emuleProgress();
		}
	}
}
