/*
 * Edits an existing route: newInstance packs the route into fragment arguments, routeIsChanged
 * compares the edited values with the stored def* values, and the save and delete actions send
 * UpdateRouteRequest or DeleteRouteRequest, popping back on success. Deletion first goes through a
 * confirmation MessageDialog whose button presses come back to onClick, which is why the fragment
 * implements DialogInterface.OnClickListener.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.route.DeleteRouteRequest;
import com.obsaria.poputchik.api.route.UpdateRouteRequest;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class RouteEditFragment extends BaseRouteEditFragment
        implements DialogInterface.OnClickListener, NavigationActivity.OnBackPressedListener
{
	public static final int KEY_ROUTE_UPDATE = 3030;

	public static final int KEY_ROUTE_DELETE = 3040;

	/**
	 * Copies every editable field into the arguments under string keys; the departure time comes
	 * from the start point, the week days are copied into a fresh ArrayList, and hitchers_count is
	 * the size of the companion list.
	 */
	public static RouteEditFragment newInstance(Route route)
	{
		RouteEditFragment fr = new RouteEditFragment();
		List<Integer> dates = route.getDatesList();

		fr.putArg("id", route.getId())
				.putArg("status", route.isFooter())
				.putArg("name", route.getName())
				.putArg("point_a", route.getStartPoint())
				.putArg("point_b", route.getEndPoint())
				.putArg("time", route.getStartPoint().getDeparture())
				.putArg("cost", route.getCost())
				.putArg("seat_count", route.getSeatCount())
				.putArg("time_mode", route.isRegular())
				.putArg("time_mode_week", new ArrayList<Integer>(dates))
				.putArg("time_mode_once", route.getDate())
				.putArg("description", route.getComment())
				.putArg("hitchers_count", route.getCompanions().size());
		return fr;
	}

	@Override
	public boolean routeIsChanged(boolean isFooter, String routeName,
									 RoutePoint pointA, RoutePoint pointB,
									 Integer time, Integer seatCount,
									 boolean isRegular, List<Integer> week,
									 Long once, String description)
	{
		// Week days are folded into a sum where each distinct day adds its own power of two, so
		// days {1, 3} give 4 + 16 = 20 while another set of distinct days gives a different total;
		// the order of the list does not matter.
		int defSumm = 0;
		for(int dayOfWeek : defWeek)
			defSumm += 2 << dayOfWeek;
		int newSum = 0;
		for(int dayOfWeek : week)
			newSum += 2 << dayOfWeek;

		return defIsFooter != isFooter ||
				!TextUtils.equals(defRouteName, routeName) ||
				!RoutePoint.haveEqualFields(defPointA, pointA, true, true, false) ||
				!RoutePoint.haveEqualFields(defPointB, pointB, true, true, false) ||
				defTime != time ||
				defSeatCount != seatCount ||
				(defIsRegular && isRegular ? (defSumm != newSum) :
						defIsRegular || isRegular || defOnce != once) ||
				!TextUtils.equals(defDescription, description);
	}

	@Override
	public void onSaveButtonClick(int routeId,
									 boolean isFooter,
									 String routeName,
									 List<RoutePoint> pointsList,
									 int duration,
									 int seatCount,
									 boolean timeIsRegular,
									 String weekMask,
									 long timeOnce,
									 String description,
									 int eventId)
	{
		// Sends the edited route under the KEY_ROUTE_UPDATE cache key and pops this screen when
		// the server returns the updated route.
		executeOrContinueRequestNoCache(
				new UpdateRouteRequest(routeId,
						routeName,
						false,
						timeIsRegular,
						timeOnce,
						weekMask,
						duration,
						pointsList,
						description,
						seatCount,
						isFooter),
				getOrCreateCacheKey(KEY_ROUTE_UPDATE), new PToastedRequestListener<Route>(this)
				{
					@Override
					public void onSuccess(Route response)
					{
						popFragment();
					}
				});
	}

	@Override
	public String getTitle(Context ctx)
	{
		return ctx.getString(R.string.profile_edit_screen_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.route_editing_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Deletion is not sent here: a confirmation dialog is shown with this fragment as its
			// button listener, and onClick performs the request.
			case R.id.ab_cross:
				MessageDialog.newInstance(getString(R.string.dialogs_delete_question),
						getString(R.string.route_edit_confirm_text)).setButtons(this,
						MessageDialog
								.getCancelBtn(getActivity()),
						MessageDialog.getOkBtn(getActivity()))
						.show(getChildFragmentManager());
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// button codes as assigned by MessageDialog
		switch(which)
		{
			case 1:
				// Deletes using the id stored by newInstance; on success two fragments are popped,
				// removing both this editor and the screen beneath it.
				executeOrContinueRequestNoCache(
						new DeleteRouteRequest(getArguments().getInt("id")),
						getOrCreateCacheKey(KEY_ROUTE_DELETE),
						new PToastedRequestListener<PObjectResponse>(this)
						{
							@Override
							public void onSuccess(PObjectResponse response)
							{
								popFragment();
								popFragment();
							}
						});
				break;
			case 2:
				dialog.dismiss();
				break;
		}
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}
}
