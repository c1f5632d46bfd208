/*
 * Route details screen for another user's route. It adds a request button, a waiting/cancel button
 * and a status text to the base fragment's button block. Sending a request (after a confirm dialog
 * with an optional message) and cancelling one both set the updating flag, show a waiting dialog
 * and queue a server command handled by mClient. On success mClient records on the route owner
 * whether a request is pending and its id, then refreshes the view. updateRouteView picks which
 * widget to show from the route's freshness, companionship and that pending-request state.
 */
package com.obsaria.poputchik.route.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.bids.ResponseBid;
import com.obsaria.poputchik.bids.SuperCommandBidSend;
import com.obsaria.poputchik.bids.SuperCommandBid_D_A_R;
import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

public class OthersRouteDetailsFragment extends RouteDetailsFragmentBase {

	/**
	 * Handles both the send and the cancel command. On failure, only the updating flag is cleared.
	 */
	private SuperCommand.Client mClient = new SuperCommand.Client() {
		@Override
		public void onResult(SuperCommand command, boolean isRequestAndParsingSuccess) {
			ServerSuperCommand ssc = (ServerSuperCommand) command;
			if (!handleError(command, isRequestAndParsingSuccess, dialogModel())) {
				BaseResponse response = ssc.getBaseResponse();
				if (command instanceof SuperCommandBidSend) {
					ResponseBid rb = (ResponseBid) response;

					// only a newly created request is stored on the route owner
					if (rb.getPreviouslySentRequestId() == -1) {
						Request rq = rb.getRequest(); 
						getRouteOwner().setRequestSent(true);
						getRouteOwner().setRequestId(rq.getId());
					}
					// When the server reports an earlier request, the owner's state is left as it
					// was, but the view is still refreshed.
					updateRouteView();
					dismissDialog();
				}
				else if (command instanceof SuperCommandBid_D_A_R) {
					getRouteOwner().setRequestSent(false);
					// Stores -1, the same value the send branch treats as "no earlier request".
					getRouteOwner().setRequestId(-1);
					updateRouteView();
					dismissDialog();
				}
			}
			// Cleared on every outcome, so the buttons work again.
			setRouteUpdating(false);
		}
	};
	
	private TextView tvRouteStatus;
	private Button btnPlaceRouteRequest;
	private Button btnWaitingForResponse;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.others_route_details_buttons, getButtonBlockLayout(), true);
		btnPlaceRouteRequest = (Button) view.findViewById(R.id.btnPlaceRouteRequest);
		btnWaitingForResponse = (Button) view.findViewById(R.id.btnWaitingForResponse);
		tvRouteStatus = (TextView) view.findViewById(R.id.tvRouteStatus);
		btnPlaceRouteRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing happens while the fragment has no activity or no current user.
				if (getActivity() != null) {
					if (!isRouteUpdating()) {
						User myUser = ProfileUtils.getCurrentUser(getActivity());
						if (myUser != null) {
							// Requests can only be sent from a profile whose phone is
							// SMS-confirmed; otherwise an info dialog explains why.
							if (myUser.getSmsActivated()) {
								// The inflater from onCreateView (hence final) builds the dialog's
								// content.
								showPromptDialog(inflater);
							}
							else {
								showPhoneNotConfirmedAlert();
							}
						}
					}
				}
			}
		});
		btnWaitingForResponse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isRouteUpdating()) {
					showCancelDialog();
				}
			}
		});
		return view;
	}
	
	private void showPhoneNotConfirmedAlert() {
		dialogModel().getInfoDialog(getString(R.string.profile_dialog_cannot_send_bid)
					, getString(R.string.profile_dialog_your_phone_nimber_not_confirmed),
					getString(R.string.common_yes))
					.show();
	}
	
	@Override
	protected boolean canEditComment(RouteComment comment, boolean isFirstComment) {
		// Comments are editable only by their author; isFirstComment is ignored here, unlike on
		// the own-route screen.
		return comment.getUserId() == getMyUserId();
	}
	@Override
	protected boolean canDeleteComment(RouteComment comment, boolean isFirstComment) {
			// Same author-only rule as for editing.
			return comment.getUserId() == getMyUserId();
		}
	@Override
	protected String getMessageToShare(String fullName) {
			return getString(R.string.route_details_others_sharing_message, fullName, getRoute().getName());
	}
	@Override
	protected void updateRouteView() {
		super.updateRouteView();
		
		// A route that is not fresh hides both buttons and shows a disabled "in the past" status;
		// the return skips the owner checks.
		if (!RouteUtils.isRouteFresh(getRoute())) {
			btnPlaceRouteRequest.setVisibility(View.GONE);
			btnWaitingForResponse.setVisibility(View.GONE);
			tvRouteStatus.setVisibility(View.VISIBLE);
			tvRouteStatus.setEnabled(false);
			tvRouteStatus.setText(R.string.route_details_route_in_the_past);
			return;
		}
		
		User owner = getRouteOwner();
		// With no owner loaded, widget visibility stays as it was.
		if (owner != null) {
			if (owner.getCompanionship()) {
				btnPlaceRouteRequest.setVisibility(View.GONE);
				btnWaitingForResponse.setVisibility(View.GONE);
				tvRouteStatus.setVisibility(View.VISIBLE);
				tvRouteStatus.setEnabled(true);
				tvRouteStatus.setText(R.string.route_details_have_common_route);
			}
			else {
				// Exactly one of the two buttons is shown: the waiting button while a request is
				// pending, otherwise the request button.
				btnPlaceRouteRequest.setVisibility(owner.isRequestSent() ? View.GONE : View.VISIBLE);
				btnWaitingForResponse.setVisibility(owner.isRequestSent() ? View.VISIBLE : View.GONE);
				tvRouteStatus.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * comment is whatever the user typed and may be an empty string.
	 */
	private void sendRequestForRoute(int userToId, int routeId, String comment) {
		setRouteUpdating(true);
		dialogModel().getWaitingDialog().show();
		addTask(mClient, getFragmentTag(), SuperCommandBidSend.class
			                , "operation", "send"
			                , "to_user_id", String.valueOf(userToId)
			                , "route_id", String.valueOf(routeId)
			                , "comment", comment
			                );
	}
	public void cancelRequest(int requestId) {
		setRouteUpdating(true);
		dialogModel().getWaitingDialog().show();
		// Handled by the SuperCommandBid_D_A_R branch of mClient, which clears the owner's pending
		// request.
		addTask(mClient, getFragmentTag(), SuperCommandBid_D_A_R.class
				, "operation", "delete"
				, "request_id", String.valueOf(requestId)
				);
	}
	private void showPromptDialog(final LayoutInflater inflater) {
		// Inflated without a parent because it becomes the dialog's content view.
		final View vPromptView = inflater.inflate(R.layout.profile_v15_dialog_send_bid, null);
		TextView tvPromptText = (TextView) vPromptView.findViewById(R.id.profile_v15_dialog_send_bid_tv_info);
		// The quoted route name is wrapped as blue HTML, put into the format string and then
		// parsed by Html.fromHtml into a spannable.
		String coloredRouteName = Utils.getColoredHtmlText(getActivity(), Utils.getQuotedText(getRoute().getName()), R.color.blue);
		tvPromptText.setText(Html.fromHtml(getString(R.string.profile_you_are_sending_bid_for_route_, coloredRouteName)), TextView.BufferType.SPANNABLE);
		
		dialogModel().getButtonDialog(R.string.route_details_place_request, vPromptView
			                , new int[] { R.string.common_dialog_yes, R.string.common_dialog_no }
			                , true
			                , new DialogInterface.OnClickListener() {
			                	 @Override
			                	 public void onClick(DialogInterface dialogInterface, int id) {
			                		 // The keyboard is hidden for either button, since the message
			                		 // field may still have focus.
			                		 hideKeyboard();
			                		 if (DialogInterface.BUTTON_POSITIVE == id) {
			                			 // The message is read from the dialog's own view when the
			                			 // button is pressed.
			                			 EditText etPromptEditText = (EditText) vPromptView.findViewById(R.id.profile_v15_dialog_send_bid_et_msg);
			                			 String prompt = etPromptEditText.getText().toString();
			                			 sendRequestForRoute(getRoute().getUserId(), getRoute().getId(), prompt);
			                		 }
			                		 else {
			                			 dismissDialog();
			                		 }
			                	 }
			                 }).show();
	}
	private void showCancelDialog() {
		dialogModel().getButtonDialog(R.string.route_details_cancel_title, R.string.profile_dialog_if_you_wrong_no_worry
						, new int[] { R.string.common_dialog_yes, R.string.common_dialog_no }
						, true
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int button) {
								if (DialogInterface.BUTTON_POSITIVE == button) {
									// Uses the request id stored on the owner, which a successful
									// send set.
									cancelRequest(getRouteOwner().getRequestId());
								}
								else {
									dismissDialog();
								}
							}
						}).show();
	}
}
