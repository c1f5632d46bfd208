/*
 * Route details screen for the user's own route. It adds delete, edit and show/hide buttons to the
 * base fragment's button block. Delete and visibility changes set the route-updating flag, show a
 * waiting dialog and queue a server command with mClient. mClient's onResult applies the outcome
 * and clears the flag again, so the buttons cannot start another request until the first one
 * reports back. Edit makes no server call and instead passes the route to the controller in a
 * bundle.
 */
package com.obsaria.poputchik.route.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.db.RouteCommentDAO;
import com.obsaria.poputchik.route.ResponseRouteCreateUpdate;
import com.obsaria.poputchik.route.SuperCommandRouteCreateUpdate;
import com.obsaria.poputchik.route.SuperCommandRouteDelete;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;

import java.sql.SQLException;

public class MyRouteDetailsFragment extends RouteDetailsFragmentBase {
	/**
	 * One client serves both commands and branches on the command's class.
	 */
	private SuperCommand.Client mClient = new SuperCommand.Client() {
		@Override
		public void onResult(SuperCommand command, boolean isRequestAndParsingSuccess) {
			ServerSuperCommand ssc = (ServerSuperCommand) command;
			// The success path runs only when handleError returns false.
			if (!handleError(command, isRequestAndParsingSuccess, dialogModel())) {
				BaseResponse response = ssc.getBaseResponse();
				if (command instanceof SuperCommandRouteDelete) {
					deleteRouteCommentsFromDB();
					dismissDialog();
					closeScreen();
				}
				else if (command instanceof SuperCommandRouteCreateUpdate) {
					ResponseRouteCreateUpdate rcu = (ResponseRouteCreateUpdate) response;
					Route updatedRoute = rcu.getRoute();
					setRoute(updatedRoute);
					updateRouteView();
					dismissDialog();
				}
			}
			else if (!(command instanceof SuperCommandRouteDelete)
					&& command instanceof SuperCommandRouteCreateUpdate) {
				updateRouteView();
			}
			// Runs on every outcome, so the buttons unlock after success or failure.
			setRouteUpdating(false);
		}
	};

	private ImageButton btnDelete;
	private ImageButton btnEdit;
	private ToggleButton tbShowOrHide;

	/**
	 * Passes null as the comments for the deleted route's id. An SQLException is only printed, so
	 * the screen still closes afterwards.
	 */
	private void deleteRouteCommentsFromDB() {

		try {
			RouteCommentDAO dao = HelperFactory.getHelper().getRouteCommentDAO();
			dao.updateCommentsForRoute(getRoute().getId(), null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Attached to the base fragment's button block, so findViewById on the returned root finds
		// the new buttons.
		inflater.inflate(R.layout.my_route_details_buttons, getButtonBlockLayout(), true);
		btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
		tbShowOrHide = (ToggleButton) view.findViewById(R.id.tbShowOrHide);
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isRouteUpdating()) {
					showDeletionDialog();
				}
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRouteUpdating()) {
					editRoute();
				}
			}
		});
		tbShowOrHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isRouteUpdating()) {
					// A click has already flipped the toggle, and checked means hidden, so
					// !isChecked() is the requested visibility. For example, a visible route's
					// toggle becomes checked, which sends visible=false.
					updateRouteVisibility(!tbShowOrHide.isChecked());
				}
			}
		});
		return view;
	}
	@Override
	protected boolean canEditComment(RouteComment comment, boolean isFirstComment) {
		// The first comment is never editable; any other comment is editable only if the route's
		// owner wrote it.
		return   
				!isFirstComment
                &&
                (
                		comment.getUserId() == getRoute().getUserId()
				);
	}
	@Override
	protected boolean canDeleteComment(RouteComment comment, boolean isFirstComment) {
		// Any comment except the first can be deleted.
		return !isFirstComment;
	}
	@Override
	protected String getMessageToShare(String fullName) {
		return getString(R.string.route_details_my_sharing_message, getRoute().getName());
	}
	private void showDeletionDialog() {
		dialogModel().getButtonDialog(
				                 R.string.route_details_delete_title
				                 , R.string.route_details_delete_prompt
				                 , new int[] { R.string.common_dialog_yes, R.string.common_dialog_no }
				                 , true
				                 , new DialogInterface.OnClickListener() {
				                	 @Override
				                	 public void onClick(DialogInterface dialogInterface, int button) {
				                		 // Any button other than the positive one simply dismisses
				                		 // the dialog.
				                		 if (DialogInterface.BUTTON_POSITIVE == button) {
				                			 deleteRoute();
				                		 }
				                		 else {
				                			 dismissDialog();
				                		 }
				                	 }
				                 }).show();
	}
	private void deleteRoute() {
		setRouteUpdating(true);
		dialogModel().getWaitingDialog().show();
		// Request parameters are given as alternating key and value strings.
		addTask(mClient, getFragmentTag(), SuperCommandRouteDelete.class
				, "operation", "delete"
				, "id", String.valueOf(getRoute().getId()));
	}
	private void editRoute() {
		Route route = getRoute();
		// With no route loaded, the click does nothing.
		if (route != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("ROUTE_TO_EDIT_EXTRA", route);
			getController().onClickRoute(bundle);
		}
	}
	private void updateRouteVisibility(boolean isVisible) {
		setRouteUpdating(true);
		dialogModel().getWaitingDialog().show();
		addTask(mClient, getFragmentTag(), SuperCommandRouteCreateUpdate.class
				, "operation", SuperCommandRouteCreateUpdate.UPDATE 
				, SuperCommandRouteCreateUpdate.ROUTE_ID, String.valueOf(getRoute().getId())
				, SuperCommandRouteCreateUpdate.ROUTE_VISIBLE, String.valueOf(isVisible));
	}
	@Override
	protected void updateRouteView() {
		super.updateRouteView();
		// Inverted on purpose: the toggle is checked when the route is hidden.
		tbShowOrHide.setChecked(getRoute().isVisible() ? false : true);
	}
}
