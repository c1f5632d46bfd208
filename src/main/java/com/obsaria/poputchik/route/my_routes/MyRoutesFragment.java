/*
 * Shows a user's routes under two tabs, active and archive, and lets the user open a route, create
 * one or clear the archive. Selecting a tab in the RadioGroup switches which list is visible and
 * sends a server command for that tab. The fragment is the command client: onResult sorts the
 * returned routes by departure time and hands them to the matching adapter. Commands are queued
 * under the fragment tag, which is subscribed in onStart and unsubscribed in onStop. The archive
 * adapter reports data-set changes back to the fragment, which shows or hides the clear-archive
 * button.
 */
package com.obsaria.poputchik.route.my_routes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.route.DeleteArchiveCommand;
import com.obsaria.poputchik.api.route.GetActiveRoutesCommand;
import com.obsaria.poputchik.api.route.GetArchiveRoutesCommand;
import com.obsaria.poputchik.api.route.RoutesResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.feedbacks.FeedbackAdapter;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardUtils;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.view.listeners.OnCountedCheckedChangeListener;

public class MyRoutesFragment extends BaseFragment<ISliding> implements SuperCommand.Client,
		FeedbackAdapter.OnNotifyDataSetChangeListener<Route_16> {

	private MyRoutesAdapter mActiveRoutesAdapter;
	private MyRoutesAdapter mArchiveRoutesAdapter;
	/**
	 * Assigned in onCreateView. onStart, onRefreshClicked and the progress-view getters all read
	 * it, so they need the view to exist.
	 */
	private RadioGroup mrgRoutes;
	
	private OnCountedCheckedChangeListener mOnTabClickListener = new OnCountedCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId, int counter) {
			// The full progress view is shown only when the listener reports a counter of 1. The
			// plain progress indicator is shown on every selection by the request methods.
			if (counter == 1) {
				showProgressView(true);
			}
			
			// getView() must not be null here, so this listener only works while the fragment's
			// view exists.
			View activeRoutesTab = getView().findViewById(R.id.my_routes_active_tab);
			View archiveRoutesTab = getView().findViewById(R.id.my_routes_archive_tab);
			
			switch(checkedId) {
			case R.id.rbActive: {
				activeRoutesTab.setVisibility(View.VISIBLE);
				archiveRoutesTab.setVisibility(View.GONE);
				// Every selection of a tab fetches its routes again; nothing is cached between
				// switches.
				makeAsyncActiveRoutesRequest();
				break;
			}
			case R.id.rbArchive: {
				activeRoutesTab.setVisibility(View.GONE);
				archiveRoutesTab.setVisibility(View.VISIBLE);
				makeAsyncArchiveRoutesRequest();
				break;
			}
			default:
				// Any checked id other than the two tab buttons is treated as a programming error.
				throw new RuntimeException("no action for tab");
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The null checks keep an existing adapter if onCreate runs again on the same instance.
		if (mActiveRoutesAdapter == null) {
			mActiveRoutesAdapter = new MyRoutesAdapter(getActivity());
		}
		
		if (mArchiveRoutesAdapter == null) {
			mArchiveRoutesAdapter = new MyRoutesAdapter(getActivity());
			// Only the archive adapter reports changes, because only the archive tab has a clear
			// button whose visibility depends on the list.
			mArchiveRoutesAdapter.setOnNotifyDataSetChangeListener(this);
		}
	}
	
	@Override
	protected void onRefreshClicked() {
		// Refresh reloads only the tab that is currently checked.
		switch (mrgRoutes.getCheckedRadioButtonId()) {
			case R.id.rbActive:
				makeAsyncActiveRoutesRequest();
				break;
			case R.id.rbArchive:
				makeAsyncArchiveRoutesRequest();
				break;
			default:
				throw new RuntimeException("no action for tab");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		subscribe(getFragmentTag());
		getBaseActivity().prepareActionBar(getController(), true, getString(R.string.my_routes_title), Integer.MIN_VALUE, true, false);
		// A checked id of -1 means no button is checked. Checking the active tab then fires
		// mOnTabClickListener, which starts the first load.
		if (mrgRoutes.getCheckedRadioButtonId() == -1) {
			mrgRoutes.check(R.id.rbActive);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		unsubscribe(getFragmentTag());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		final View view = inflater.inflate(R.layout.screen_my_routes, container, false);
		mrgRoutes = (RadioGroup)view.findViewById(R.id.rgRoutes);
		mrgRoutes.setOnCheckedChangeListener(mOnTabClickListener);

		
		View footer = new View(context);
		// The transparent footer adds empty space below the last row. The archive list gets its
		// own footer view because one view cannot be added to two lists.
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.footer_transparent_height)));
		
		ListView activeRouteList = (ListView)view.findViewById(R.id.my_routes_active_list);
		ListView archiveRouteList = (ListView)view.findViewById(R.id.my_routes_archive_list);
		
		activeRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer counts as a row, so its position equals the item count. With 3 routes
				// the footer is at position 3, and 3 > 3 is false, so tapping it does nothing.
				if (mActiveRoutesAdapter.getItems().size() > position) {
					Route_16 r = (Route_16)mActiveRoutesAdapter.getItem(position);
					
					onRouteClick(r);
				}
			}
		});
		
		archiveRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mArchiveRoutesAdapter.getItems().size() > position) {
					Route_16 r = (Route_16)mArchiveRoutesAdapter.getItem(position);
					
					onRouteClick(r);
				}
			}
		});
		
		activeRouteList.addFooterView(footer);
		activeRouteList.setAdapter(mActiveRoutesAdapter);
		activeRouteList.setFooterDividersEnabled(false);
		// The empty view replaces the list while the adapter has no items.
		activeRouteList.setEmptyView(view.findViewById(R.id.my_routes_active_empty_view));
		
		View archiveFooter = new View(context);
		archiveFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.footer_transparent_height)));
		archiveRouteList.addFooterView(archiveFooter);
		archiveRouteList.setAdapter(mArchiveRoutesAdapter);
		archiveRouteList.setFooterDividersEnabled(false);
		archiveRouteList.setEmptyView(view.findViewById(R.id.my_routes_archive_empty_view));
		
		View mCreateRouteButton = view.findViewById(R.id.my_routes_add_route);
		View mClearArchivesButton = view.findViewById(R.id.my_routes_clear_archive);
		
		mCreateRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User_16 user = UserDAO_16.getCurrentUserProfile();
				
				// The dialog only explains an unconfirmed phone number. For any other reason a
				// user cannot create a route, the message stays empty.
				if (!User_16.canUserCreateRoute(user)) {
					String complain = "";
					if (!user.userPhoneConfirmed()) {
						complain = getString(R.string.profile_dialog_your_phone_nimber_not_confirmed);
					}

					showDialogCannotCreateRoute(complain);
				} else {
					Bundle bundle = new Bundle();
					// A null under this key means there is no existing route to edit.
					bundle.putParcelable("ROUTE_TO_EDIT_EXTRA", null);
					getController().onClickRoute(bundle);
				}
			}
		});
		
		mClearArchivesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						//yes
						case DialogInterface.BUTTON_POSITIVE: {
							showProgress(true);
							addTask(MyRoutesFragment.this, getFragmentTag(), new DeleteArchiveCommand(getActivity(), LoginInfoDAO.getToken()));
						}
						//no
						case DialogInterface.BUTTON_NEGATIVE: {
							dialog.dismiss();
							break;
						}
						}
					}
				};
				
				// The first label (yes) maps to BUTTON_POSITIVE and the second (no) to
				// BUTTON_NEGATIVE in the handler above.
				dialogModel().getButtonDialog(null, getString(R.string.routes_are_you_sure), new String[] {
					MyRoutesFragment.this.getString(R.string.common_yes),
					MyRoutesFragment.this.getString(R.string.common_no)
				}, true, onClick)
				.show();
			}
		});
		
		return view;
	}
	
	public void showDialogCannotCreateRoute(String complain) {
		dialogModel().getInfoDialog(getString(R.string.profile_dialog_cannot_add_route), complain, getString(R.string.common_yes))
		.show();
	}
	
	@Override
	public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
		// Results that arrive after the fragment is detached are dropped entirely, including
		// hiding the progress indicators.
		if (isAdded()) {
			ServerSuperCommand ssc = (ServerSuperCommand)sc;	
			BaseResponse2 response = ssc.getBaseResponse2();
			
			// The response is applied only when handleError returns false. Progress is hidden in
			// both cases.
			if (!handleError(sc, requestParsingSuccess, dialogModel())) {
				if (sc instanceof GetActiveRoutesCommand) {
					RoutesResponse rr = (RoutesResponse)response;
					// Both route lists are sorted by departure time before display, so the
					// server's order is not kept.
					final FunList<Route_16> routes = DirectionCardUtils.sortByDepartureTime(rr.getRoutes());

					mActiveRoutesAdapter.refresh(routes);
				} else if (sc instanceof GetArchiveRoutesCommand) {
					RoutesResponse rr = (RoutesResponse)response;
					final FunList<Route_16> routes = DirectionCardUtils.sortByDepartureTime(rr.getRoutes());
					
					mArchiveRoutesAdapter.refresh(routes);
				} else if (sc instanceof DeleteArchiveCommand) {
					// After a successful delete the archive is emptied locally instead of being
					// fetched again.
					mArchiveRoutesAdapter.refresh(new FunList<Route_16>());
					
				} else {
					// A command type that has no branch here throws instead of being ignored.
					throw new UnsupportedOperationException(String.format("Необработанный запрос: %s", sc.getClass().getName()));
				}
			}
			
			showProgress(false);
			showProgressView(false);
		}
	}
	
	/**
	 * The result comes back asynchronously through onResult, which hides the progress indicator
	 * shown here.
	 */
	private void makeAsyncActiveRoutesRequest() {
		showProgress(true);
		addTask(MyRoutesFragment.this, getFragmentTag(), new GetActiveRoutesCommand(getActivity(), LoginInfoDAO.getToken()));
	}
	
	private void makeAsyncArchiveRoutesRequest() {
		showProgress(true);
		addTask(MyRoutesFragment.this, getFragmentTag(), new GetArchiveRoutesCommand(getActivity(), LoginInfoDAO.getToken()));
	}
	
	public void onRouteClick(Route_16 route) {
		// A route with status ROUTE_DELETE only shows a toast. Every other status opens the route
		// card by the route's id.
		switch (route.getStatus()) {
		case ROUTE_DELETE:
			Toast.makeText(getActivity(), R.string.on_deleted_route_click_msg, Toast.LENGTH_SHORT).show();
			break;
		default:
			((ISliding)getController()).pushFragment(RouteCardFragment.newInstance(route.getId()), false);
			break;
		}
	}
	
	@Override
	protected View getProgressView() {
		View view;
		// The progress view belongs to the checked tab. When no tab is checked, the base class's
		// view is used.
		switch (mrgRoutes.getCheckedRadioButtonId()) {
		case R.id.rbActive:
			view = getView().findViewById(R.id.active_progress_view);
			break;
		case R.id.rbArchive:
			view = getView().findViewById(R.id.archive_progress_view);
			break;
		default:
			view = super.getProgressView();
			break;
		}
		
		return view;
	}
	
	@Override
	protected View getProgressContentView() {
		View view;
		// The content view hidden behind the progress view is the checked tab's list, with the
		// same fallback as getProgressView.
		switch (mrgRoutes.getCheckedRadioButtonId()) {
		case R.id.rbActive:
			view = getView().findViewById(R.id.my_routes_active_list);
			break;
		case R.id.rbArchive:
			view = getView().findViewById(R.id.my_routes_archive_list);
			break;
		default:
			view = super.getProgressContentView();
			break;
		}
		
		return view;
	}
	
	/**
	 * Only the archive adapter has this fragment as its listener, so this method only sees archive
	 * items. It needs getView() to be non-null.
	 */
	@Override
	public void onNotifyDataSetChanged(FunList items) {
		// An empty archive hides the clear-archive button; a non-empty one shows it.
		if (items.size() == 0) {
			getView().findViewById(R.id.my_routes_clear_archive).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.my_routes_clear_archive).setVisibility(View.VISIBLE);
		}
	}
}
