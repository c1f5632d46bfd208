/*
 * Inflates a route card layout and fills it from a Route_16. The card shows the name with a
 * passenger or car icon chosen by isFooter, the departure time, price, free and total seats, the
 * owner avatar, the start and end point names, and either a one-off date or a weekday strip. Both
 * constructors run init, which inflates the layout into this view and caches its child views, so
 * setRoute can be called again and again later. setDate resets every weekday pair before applying
 * the route's days, so a reused view keeps nothing from an earlier route.
 */
package com.obsaria.poputchik.map2.DirectionCard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.RoundAvatarView;

import java.util.HashSet;
import java.util.Set;

public class DirectionCardRouteViewItem extends LinearLayout {

    /**
     * One row per weekday from Monday (index 0) to Sunday (index 6): column 0 is the id of the
     * unselected view and column 1 the id of the selected view. Row indexes match the day numbers
     * in the route's dates list.
     */
    private static final int[][] days = {
            {R.id.common_item_route_days_unselected_mon, R.id.common_item_route_days_selected_mon},
            {R.id.common_item_route_days_unselected_tue, R.id.common_item_route_days_selected_tue},
            {R.id.common_item_route_days_unselected_wed, R.id.common_item_route_days_selected_wed},
            {R.id.common_item_route_days_unselected_thu, R.id.common_item_route_days_selected_thu},
            {R.id.common_item_route_days_unselected_fri, R.id.common_item_route_days_selected_fri},
            {R.id.common_item_route_days_unselected_sat, R.id.common_item_route_days_selected_sat},
            {R.id.common_item_route_days_unselected_sun, R.id.common_item_route_days_selected_sun},
    };

    private TextView tvRouteName;
    private TextView tvDepartureTime;
    private RoundAvatarView ivAvatar;
    private TextView tvPrice;
    /**
     * Filled by init from days, with the same [day][0 unselected, 1 selected] layout.
     */
    private TextView[][] daysTextViews = new TextView[7][2];

    private TextView tvSeats;
    private TextView mTextViewRouteDate;
    private Resources mRes;
    private TextView tvRoutePoint1;
    private TextView tvRoutePoint2;

    public DirectionCardRouteViewItem(Context context) {
        super(context);
        init();
    }

    public DirectionCardRouteViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views as children, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_dc_route_view, this);
        mRes = getResources();

        tvRouteName = (TextView) findViewById(R.id.ItemDcRouteView_tvRouteName);
        tvDepartureTime = (TextView) findViewById(R.id.ItemDcRouteView_tvDepartureTime);
        tvPrice = (TextView) findViewById(R.id.ItemDcRouteView_tvCost);
        tvSeats = (TextView) findViewById(R.id.ItemDcRouteView_tvSeats);
        ivAvatar = (RoundAvatarView) findViewById(R.id.ItemDcRouteView_ivAvatar);
        mTextViewRouteDate = (TextView) findViewById(R.id.ItemDcRouteView_common_item_route_tv_date);
        tvRoutePoint1 = (TextView) findViewById(R.id.ItemDcRouteView_tvRoutePoint1);
        tvRoutePoint2 = (TextView) findViewById(R.id.ItemDcRouteView_tvRoutePoint2);

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 2; j ++) {
                daysTextViews[i][j] = (TextView) findViewById(days[i][j]);
            }
        }
    }

    public void setRoute(Route_16 route) {
        Resources res = getResources();
        RoutePoint_16 startPoint = route.getStartPoint();
        RoutePoint_16 endPoint = route.getEndPoint();

        tvRouteName.setCompoundDrawablesWithIntrinsicBounds(
                route.isFooter() ? R.drawable.passenger : R.drawable.car, 0, 0, 0
        );
        tvRouteName.setText(route.getName());


        // The time comes from the start point's departure, so startPoint must be non-null;
        // endPoint is dereferenced the same way for the point names below.
        tvDepartureTime.setText(RouteUtils.formatTimeShort(startPoint.getDeparture()));

        int cost = route.getCost();
        // A cost of -1 shows the zero-cost string; any other value, including 0, is formatted into
        // the cost string.
        tvPrice.setText(cost != -1 ? res.getString(R.string.route_view_2_cost, cost) : res.getString(R.string.route_view_2_zero_cost));

        tvSeats.setText(res.getString(R.string.direction_card_route_free_seats, route.getFreeSeatCount(), route.getSeatCount()));

        // Any exception from avatar loading is swallowed so the rest of the card is still filled.
        try {
            ivAvatar.loadAvatarImageForUser(route.getOwner());
        } catch (Exception e) {
        }

        setDate(route);

        tvRoutePoint1.setText(startPoint.getName());
        tvRoutePoint2.setText(endPoint.getName());
    }

    private void setDate(Route_16 route) {
        boolean regular = route.isRegular();

        // Regular routes show the day strip and hide the date text; one-off routes do the reverse.
        mTextViewRouteDate.setVisibility(regular ? View.GONE : View.VISIBLE);
        findViewById(R.id.common_item_route_rl_days).setVisibility(regular ? View.VISIBLE : View.GONE);
        // Reset step: every day is shown as unselected, so days lit for a previously bound route
        // don't stay lit when this view is rebound.
        for (int i = 0; i < 7; i++) {
            daysTextViews[i][0].setVisibility(View.VISIBLE);
            daysTextViews[i][1].setVisibility(View.INVISIBLE);
        }

        if (regular) {

            // Day numbers are copied into a set so each of the seven checks is a lookup, and
            // duplicates collapse. For example, dates [0, 4] light Monday and Friday; values
            // outside 0 to 6 match no view.
            Set<Integer> iset = new HashSet<>();
            for (int date : route.getDatesList()) {
                iset.add(date);
            }

            for (int i = 0; i < 7; i++) {
                // Each day's two views swap between VISIBLE and INVISIBLE rather than GONE, so
                // they keep their space and the strip does not shift.
                daysTextViews[i][0].setVisibility(iset.contains(i) ? View.INVISIBLE : View.VISIBLE);
                daysTextViews[i][1].setVisibility(iset.contains(i) ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            mTextViewRouteDate.setText(Utils.formatDate(getContext(), route.getDate()));
        }
    }
}
