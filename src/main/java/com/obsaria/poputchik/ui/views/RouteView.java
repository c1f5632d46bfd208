/*
 * Fills a route card from a Route. It shows the name with a passenger or car icon, the start
 * departure time, free and total seats, and the owner's avatar. It also shows both end point names
 * and either a one-off date or a weekly day view. init inflates the layout and caches the child
 * views once, so setRoute only updates their contents and can be called again with another route.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

public class RouteView extends LinearLayout
{
	private TextView      tvRouteName;
	private TextView      tvDepartureTime;
	private TextView      tvSeats;
	private AvatarView ivAvatar;
	private TextView      mTextViewRouteDate;
	private TextView      tvRoutePoint1;
	private TextView      tvRoutePoint2;
	private WeekView vWeekDays;

	public RouteView(Context context)
	{
		super(context);
		init();
	}

	public RouteView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_route, this);

		tvRouteName = (TextView) findViewById(R.id.ItemDcRouteView_tvRouteName);
		tvDepartureTime = (TextView) findViewById(R.id.ItemDcRouteView_tvDepartureTime);
		tvSeats = (TextView) findViewById(R.id.ItemDcRouteView_tvSeats);
		ivAvatar = (AvatarView) findViewById(R.id.ItemDcRouteView_ivAvatar);
		mTextViewRouteDate = (TextView) findViewById(R.id.ItemDcRouteView_common_item_route_tv_date);
		tvRoutePoint1 = (TextView) findViewById(R.id.ItemDcRouteView_tvRoutePoint1);
		tvRoutePoint2 = (TextView) findViewById(R.id.ItemDcRouteView_tvRoutePoint2);
		vWeekDays = (WeekView) findViewById(R.id.vWeekDays);
	}

	public void setRoute(Route route)
	{
		Resources res = getResources();

		RoutePoint p1 = route.getStartPoint();
		RoutePoint p2 = route.getEndPoint();

		// The icon goes to the left of the name: isFooter true picks the passenger drawable, false
		// the car.
		tvRouteName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(route.isFooter() ? R.drawable.passenger : R.drawable.car), null, null, null);
		tvRouteName.setText(route.getName());
		// Only the start point's departure time is shown. The end point supplies just its name.
		tvDepartureTime.setText(RouteUtils.formatTimeShort(p1.getDeparture()));
		// The format string receives the free seat count first, then the total seat count.
		tvSeats.setText(res.getString(R.string.direction_card_route_free_seats, route.getFreeSeatCount(), route.getSeatCount()));

		// fall back to the route's own avatar data if the owner can't be loaded
		try
		{
			ivAvatar.loadInternalUserAvatar(route.getOwner());
		}
		catch(Exception e)
		{
			ivAvatar.loadInternalUserAvatar(route.getAvatarUrl(), route.getOwnerGender());
		}
		setDate(route);
		tvRoutePoint1.setText(p1.getName());
		tvRoutePoint2.setText(p2.getName());
	}

	private void setDate(Route route)
	{
		boolean regular = route.isRegular();
		// Exactly one of the date text and the week view is visible. Regular routes show their
		// list of days, others a single formatted date.
		mTextViewRouteDate.setVisibility(regular ? GONE : VISIBLE);
		vWeekDays.setVisibility(regular ? VISIBLE : GONE);

		if(regular)
		{
			vWeekDays.setState(route.getDatesList());
		}
		else
		{
			mTextViewRouteDate.setText(Utils.formatDate(getContext(), route.getDate()));
		}
	}
}
