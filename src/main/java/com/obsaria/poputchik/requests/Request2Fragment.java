/*
 * Shows the current user's incoming and outgoing ride requests in one ListView, swapping between
 * two RequestAdapter instances as the radio group changes. On resume it fetches both lists from
 * the server, or for a guest filters Request_16.getFakeRequests() locally. Every command result
 * comes back through the single mClient callback, which dispatches on the command type. Accept,
 * reject, cancel and like actions start from adapter callbacks, and each command is tagged before
 * sending with which adapter was on screen, so the reply updates that adapter and the local
 * database. Results are received only between onResume's subscribe and onPause's unsubscribe.
 */
package com.obsaria.poputchik.requests;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.request.AcceptRequestCommand;
import com.obsaria.poputchik.api.request.DeleteRequestCommand;
import com.obsaria.poputchik.api.request.GetInRequestsCommand;
import com.obsaria.poputchik.api.request.GetOutRequestsCommand;
import com.obsaria.poputchik.api.request.RejectRequestCommand;
import com.obsaria.poputchik.api.user.LikeCommand;
import com.obsaria.poputchik.api.user.LikeResponse;
import com.obsaria.poputchik.api.user.RequestListResponse;
import com.obsaria.poputchik.api.user.UnlikeCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.NotificationCounterDAO_16;
import com.obsaria.poputchik.db.RequestDAO_16;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.Request_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.dialogs.Base2ButtonDialogFragment;
import com.obsaria.poputchik.dialogs.TextInputDialog;
import com.obsaria.poputchik.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.notifications.NotificationCounter_16;
import com.obsaria.poputchik.profile.ProfileFragment;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.view.EmptyView;

import java.util.List;

public class Request2Fragment extends BaseFragment<ISliding> implements RequestAdapter.RequestListener {

	/**
	 * Argument keys read back in onCreate: the starting tab and a request id to scroll to.
	 */
	private static final String ARG_INCOMING = "incoming",
			ARG_REQUEST_ID = "request_id";

	/**
	 * Keys for values stored on a command with setUserTag and read back in mClient when that
	 * command returns.
	 */
	private static final String KEY_POSITION = "pos23923032",
			KEY_IS_INCOMING = "inc21=3120",
			KEY_USER = "user2123123432";

	/**
	 * Both adapters are created once in onCreate and kept; the ListView holds whichever one the
	 * radio group selects, while server results fill the adapter matching the command type even
	 * when it is off screen.
	 */
	private RequestAdapter mIncomingAdapter,
			mOutgoingAdapter;
	private ListView lvRequests;
	private boolean mShowIncoming,
		mIsUserGuest = false;
	private EmptyView vEmptyView;

	/**
	 * Request id taken from the arguments; -1 disables scrolling.
	 */
	private int mRequestIdToScrollTo = -1;

	/**
	 * Shared callback for every command this fragment queues; it does nothing once the fragment is
	 * no longer added, so late replies never touch its views.
	 */
	private SuperCommand.Client mClient = new SuperCommand.Client() {

		@Override
		public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
			if (isAdded()) {
				BaseActivity act = getBaseActivity();
				BaseRestSuperCommand2 brsc = (BaseRestSuperCommand2) sc;
				BaseResponse2 response = brsc.getBaseResponse2();

				// A false result from handleError means success; on failure the only step left for
				// list commands is ending the empty view's loading state.
				if (!act.handleError(sc, requestParsingSuccess, act.dialogModel())) {
					if (sc instanceof GetInRequestsCommand || sc instanceof GetOutRequestsCommand) {
						setEmptyViewLoading(false);

						// The current user's stored requests are removed before the received ones
						// are written back with createOrUpdate.
						RequestDAO_16.deleteRequestsForUserId(LoginInfoDAO.getCurrentUserId(), true);
						RequestListResponse rlr = (RequestListResponse) response;
						List<Request_16> requests = rlr.getRequests();
						// The command type, not the visible tab, chooses the adapter, so both
						// lists get filled whichever tab is showing.
						RequestAdapter adapter = sc instanceof GetInRequestsCommand ? mIncomingAdapter : mOutgoingAdapter;
						adapter.refresh(requests);
						RequestDAO_16.createOrUpdate(requests);

						// -1 means there is no request to scroll to. The target is cleared once the
						// list on screen arrives, so later refreshes do not jump back to it.
						if (mRequestIdToScrollTo != -1 && adapter == lvRequests.getAdapter()) {
							scrollToRequest(mRequestIdToScrollTo);
							mRequestIdToScrollTo = -1;
						}
					} else if (sc instanceof AcceptRequestCommand || sc instanceof RejectRequestCommand || sc instanceof DeleteRequestCommand) {
						// The list direction was recorded when the command was sent, and the row is
						// found by the request id, so the right row goes even if tabs or rows changed.
						RequestAdapter adapter = getAdapterFromCommand(brsc);
						int index = indexOfRequest(adapter, brsc.getIdTag());
						// If the row is already gone, for example after a refresh, only the stored
						// copy is deleted.
						if (index != -1) {
							adapter.removeItemAt(index);
						}
						RequestDAO_16.deleteRequestById(brsc.getIdTag());
					} else if (sc instanceof LikeCommand || sc instanceof UnlikeCommand) {
						// The user stored on the command in onLike is changed in place, then the
						// tagged adapter redraws and the user is saved.
						User_16 user = getUserFromCommand(brsc);
						if (sc instanceof LikeCommand) {
							LikeResponse lr = (LikeResponse) response;
							user.like(lr.getLike());
						} else {
							user.unlike();
						}
						getAdapterFromCommand(brsc).notifyDataSetChanged();
						UserDAO_16.createOrUpdateUser(user, User_16.UserModel.USER_MODEL);
					}
				} else {
					if (sc instanceof GetInRequestsCommand || sc instanceof GetOutRequestsCommand) {
						setEmptyViewLoading(false);
					}
				}
				// Progress is hidden after every result, success or error, including each of the
				// two list results.
				showProgress(false);
			}
		}

		// Reads the direction flag written by attachCurrentAdapterAndPositionToCommand; true
		// selects the incoming adapter.
		private RequestAdapter getAdapterFromCommand(BaseRestSuperCommand2 sc) {
			return (boolean) sc.getUserTag(KEY_IS_INCOMING) ? mIncomingAdapter : mOutgoingAdapter;
		}

		private int getPositionFromCommand(BaseRestSuperCommand2 sc) {
			return (int) sc.getUserTag(KEY_POSITION);
		}

		private User_16 getUserFromCommand(BaseRestSuperCommand2 sc) {
			return (User_16) sc.getUserTag(KEY_USER);
		}
	};

	/**
	 * Linear search of the adapter by request id; for example id 42 sitting at row 3 returns 3,
	 * and an absent id returns -1.
	 */
	private static int indexOfRequest(RequestAdapter adapter, int requestId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Request_16) adapter.getItem(i)).getId() == requestId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Searches whatever adapter the ListView currently holds and selects the first matching row;
	 * no match leaves the list where it is.
	 */
	private void scrollToRequest(int requestIdToScrollTo) {
		for (int i = 0; i < lvRequests.getCount(); i++) {
			Request_16 request = (Request_16) lvRequests.getItemAtPosition(i);
			if (request.getId() == requestIdToScrollTo) {
				lvRequests.setSelection(i);
				break;
			}
		}
	}

	public Request2Fragment() {
		// Empty required constructor.
	}

	/**
	 * Arguments go into a Bundle so the framework can rebuild the fragment with the same tab and
	 * scroll target.
	 */
	public static Request2Fragment newInstance(boolean showIncoming, int requestId) {
		Request2Fragment frag = new Request2Fragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_INCOMING, showIncoming);
		args.putInt(ARG_REQUEST_ID, requestId);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Opens on the incoming tab with no request to scroll to.
	 */
	public static Request2Fragment newInstance() {
		return newInstance(true, -1);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Guest status is read once here and decides in onRefreshClicked whether the server is
		// contacted.
		mIsUserGuest = User_16.isCurrentUserGuest(getActivity());
		// The null checks keep existing adapters, and the rows they hold, if onCreate runs again
		// on this instance.
		if (mIncomingAdapter == null) {
			mIncomingAdapter = new RequestAdapter(getActivity(), true, this);
		}

		if (mOutgoingAdapter == null) {
			mOutgoingAdapter = new RequestAdapter(getActivity(), false, this);
		}

		// Without arguments mShowIncoming stays false, so the outgoing tab opens, and
		// mRequestIdToScrollTo stays -1.
		if (getArguments() != null) {
			mShowIncoming = getArguments().getBoolean(ARG_INCOMING);
			mRequestIdToScrollTo = getArguments().getInt(ARG_REQUEST_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_requests, container, false);

		lvRequests = (ListView) view.findViewById(R.id.lvRequests);
		vEmptyView = (EmptyView) view.findViewById(R.id.vEmptyView);
		// The empty view shows the loading state until the first list result or error arrives.
		lvRequests.setEmptyView(vEmptyView);
		setEmptyViewLoading(true);

		RadioGroup rgDirection = (RadioGroup) view.findViewById(R.id.rgDirection);
		// The listener is attached before the initial check below, so that check also sets the
		// first adapter.
		rgDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				lvRequests.setAdapter(id == R.id.rbIncoming ? mIncomingAdapter : mOutgoingAdapter);
			}
		});
		// Only a group with no selection gets its tab from the arguments.
		if (rgDirection.getCheckedRadioButtonId() == -1) {
			rgDirection.check(mShowIncoming ? R.id.rbIncoming : R.id.rbOutgoing);
		}

		return view;
	}

	private void setEmptyViewLoading(boolean loading) {
		// The same view serves as loading indicator and as the no-requests message.
		vEmptyView.setIconAndText(getResources().getDrawable(loading ? R.drawable.wait : R.drawable.kolobog_hand_up), getString(loading ? R.string.loading : R.string.requests_no_requests));
	}

	@Override
	public void onStart() {
		super.onStart();
		getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_requests, Integer.MIN_VALUE, true, false);
		// Opening the screen clears the requests notification counter, then the side bar list is
		// refreshed.
		NotificationCounterDAO_16.flushNotification(NotificationCounter_16.NotificationType.REQUESTS);
		getController().refreshSideBarList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribing before the refresh lets replies to the commands sent next reach mClient.
		subscribe(getFragmentTag());
		onRefreshClicked();
	}

	@Override
	public void onPause() {
		super.onPause();
		unsubscribe(getFragmentTag());
	}

	@Override
	protected void onRefreshClicked() {
		// Guests never call the server; both adapters are filled from the local requests instead.
		if (!mIsUserGuest) {
			getRequestsAsync();
		} else {
			mIncomingAdapter.refresh(getCachedRequests(true));
			mOutgoingAdapter.refresh(getCachedRequests(false));
		}
	}

	/**
	 * Incoming keeps requests whose recipient is the current user, outgoing those whose sender is
	 * the current user.
	 */
	public List<Request_16> getCachedRequests(final boolean isIncoming) {
		final int curUser = LoginInfoDAO.getCurrentUserId();
		return Request_16.getFakeRequests().filter(new Func1<Request_16, Boolean>() {

			@Override
			public Boolean call(Request_16 request_16) {
				if (isIncoming) {
					return request_16.getToUserId() == curUser;
				} else {
					return request_16.getFromUserId() == curUser;
				}
			}
		});
	}

	/**
	 * Both list commands are queued in one service task; their results arrive separately in
	 * mClient, each filling its own adapter.
	 */
	public void getRequestsAsync() {
		loadServiceTask(new Runnable() {

			@Override
			public void run() {
				showProgress(true);
				addTask(mClient, getFragmentTag(), new GetInRequestsCommand(getActivity(), LoginInfoDAO.getToken(), LoginInfoDAO.getCurrentUserId()));
				addTask(mClient, getFragmentTag(), new GetOutRequestsCommand(getActivity(), LoginInfoDAO.getToken(), LoginInfoDAO.getCurrentUserId()));
			}
		});
	}

	/**
	 * Records which adapter is on screen at send time, so the reply updates that adapter even if
	 * the user has switched tabs since.
	 */
	private void attachCurrentAdapterAndPositionToCommand(BaseRestSuperCommand2 brsc, int position) {
		brsc.setUserTag(KEY_IS_INCOMING, lvRequests.getAdapter() == mIncomingAdapter);
		brsc.setUserTag(KEY_POSITION, position);
	}

	// ===========================================================================
	// Implementation of RequestAdapter.RequestListener
	// ===========================================================================

	@Override
	public void onShowRoute(Route_16 route, int position) {
		((ISliding) getController()).pushFragment(RouteCardFragment.newInstance(route.getId()), false);
	}

	@Override
	public void onShowUserProfile(User_16 user, int position) {
		// The profile opens only when showDialogDoYouWantRegister returns false; the same check
		// guards accept, reject and cancel.
		if (!User_16.showDialogDoYouWantRegister(getBaseActivity())) {
			ProfileFragment.showProfileFragment(getController(), user.getId(), false);
		}
	}

	@Override
	public void onAcceptRequest(Request_16 request, int position) {
		processAcceptOrReject(request, position, true);
	}

	@Override
	public void onRejectRequest(Request_16 request, int position) {
		processAcceptOrReject(request, position, false);
	}

	/**
	 * Accept and reject share one text-input dialog whose entered text goes out as the comment;
	 * pressing button one builds, tags and queues the command, then dismisses the dialog.
	 */
	private void processAcceptOrReject(final Request_16 request, final int position, final boolean accept) {
		if (!User_16.showDialogDoYouWantRegister(getBaseActivity())) {
			showDialog(TextInputDialog.newInstance(
					getString(accept ? R.string.dialogs_accept : R.string.dialogs_reject),
					getString(accept ? R.string.dialogs_accept_request_from_user : R.string.dialogs_reject_request_from_user, request.getFromUser().getName()),
					getString(R.string.dialogs_request_comment_hint),
					null,
					2, new Base2ButtonDialogFragment.SimpleButtonsDialogListener() {

						@Override
						public void onButtonOnePressed(DialogFragment dialogFragment) {
							TokenCommand2 command;
							if (accept) {
								command = new AcceptRequestCommand(getActivity(), LoginInfoDAO.getToken(), request.getId(), ((TextInputDialog) dialogFragment).getInputText());
							} else {
								command = new RejectRequestCommand(getActivity(), LoginInfoDAO.getToken(), request.getId(), ((TextInputDialog) dialogFragment).getInputText());
							}
							attachCurrentAdapterAndPositionToCommand(command, position);
							addTask(mClient, getFragmentTag(), command);
							dialogFragment.dismiss();
						}
					}));
		}
	}

	@Override
	public void onCancelRequest(final Request_16 request, final int position) {
		if (!User_16.showDialogDoYouWantRegister(getBaseActivity())) {
			// The delete command is sent only from the confirmation dialog's runnable.
			ProfileUtils.showDialogBidCancel(getActivity(), request.getToUser().getName(), dialogModel(), new Runnable() {
				
				@Override
				public void run() {
					showProgress(true);
					DeleteRequestCommand cmd = new DeleteRequestCommand(getActivity(), LoginInfoDAO.getToken(), request.getId());
					attachCurrentAdapterAndPositionToCommand(cmd, position);
					addTask(mClient, getFragmentTag(), cmd);
				}
			});
			
		}
	}

	@Override
	public void onLike(User_16 user, int position) {
		// Taps are ignored while the fragment is detached or isBusy() returns true.
		if (isAdded() && !isBusy()) {
			showProgress(true);
			BaseRestSuperCommand2 command;
			// A user who already has the current user's like gets an UnlikeCommand, any other user
			// a LikeCommand.
			if (user.hasMyLike()) {
				command = new UnlikeCommand(getBaseActivity(), LoginInfoDAO.getToken(), user.getId());
			} else {
				command = new LikeCommand(getBaseActivity(), LoginInfoDAO.getToken(), user.getId());
			}
			attachCurrentAdapterAndPositionToCommand(command, position);
			// The user object travels with the command so mClient can change its like state after
			// the reply.
			command.setUserTag(KEY_USER, user);
			addTask(mClient, getFragmentTag(), command);
		}
	}

	@Override
	public void onFeedback(User_16 user, int position) {
		((ISliding) getController()).pushFragment(FeedbacksFragment.newInstance(user, User_16.UserModel.USER_MODEL), false);
	}
}
