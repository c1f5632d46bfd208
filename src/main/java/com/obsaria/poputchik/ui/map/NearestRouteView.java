/*
 * Renders one page of a pager of nearest routes from a Route and the optional points A and B. It
 * shows the owner's avatar, the title, the distances from the route's start and end to those
 * points, the departure time, a page counter with swipe hints, and either a date or the weekdays.
 * Only the six-argument constructor inflates the layout and assigns mTitle, so setTitle needs a
 * view built that way.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.ui.views.WeekView;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

public class NearestRouteView extends LinearLayout {

    TextView mTitle;


    public NearestRouteView(Context context) {
        super(context);
    }

    public NearestRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * pageIndex is 1-based and compared with pageCount to decide which swipe hints appear. pointA
     * or pointB may be null, which hides that distance row.
     */
    public NearestRouteView(Context context, Route route, LatLng pointA, LatLng pointB, int pageIndex, int pageCount) {
        super(context);
        inflate(context, R.layout.routes_view_pager_item, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = (TextView) findViewById(R.id.title);
        AvatarView avatarView = (AvatarView) findViewById(R.id.avatar);
        TextView timeText = (TextView) findViewById(R.id.time);
        TextView dateText = (TextView) findViewById(R.id.date);
        WeekView weekDaysView = (WeekView) findViewById(R.id.week_days);
        TextView aDistanceTextView = (TextView) findViewById(R.id.aDistance);
        TextView bDistanceTextView = (TextView) findViewById(R.id.bDistance);
        TextView counterTextView = (TextView) findViewById(R.id.counter);
        View swipeLeftView = findViewById(R.id.swipe_left);
        View swipeRightView = findViewById(R.id.swipe_right);

        // With an empty name the title keeps whatever text the layout gives it. Otherwise the name
        // is appended in guillemets after the nearest-route label.
        if (!TextUtils.isEmpty(route.getName())) {
            mTitle.setText(String.format("%s %s", context.getString(R.string.nearest_route), " \u00ab" + route.getName() + "\u00bb"));
        }
        avatarView.loadInternalUserAvatar(route.getAvatarUrl(), route.getOwnerGender());

        // The 100000 m default keeps a missing point out of the under-1000 m check below, so its
        // colour stays black.
        float distanceToA = 100000;
        float distanceToB = 100000;

        if (pointA != null) {
            // The result is in metres and is divided by 1000 for display, so 1500 m is passed to
            // the pattern as 1.5.
            distanceToA = distance(route.getStartPoint().getLatitude(), route.getStartPoint().getLongitude(), pointA.latitude, pointA.longitude);
            aDistanceTextView.setText(context.getString(R.string.distance_a_pattern, (distanceToA / 1000f)));
        } else {
            // The shared divider is hidden if either point is missing.
            findViewById(R.id.distance_a).setVisibility(GONE);
            findViewById(R.id.point_a_b_divider).setVisibility(GONE);
        }
        if (pointB != null) {
            distanceToB = distance(route.getEndPoint().getLatitude(), route.getEndPoint().getLongitude(), pointB.latitude, pointB.longitude);
            bDistanceTextView.setText(context.getString(R.string.distance_a_pattern, (distanceToB / 1000f)));
        } else {
            findViewById(R.id.distance_b).setVisibility(GONE);
            findViewById(R.id.point_a_b_divider).setVisibility(GONE);
        }

        // A distance under one kilometre is shown in blue. For example, 750 m is blue and 1500 m
        // is black.
        int aColorId = distanceToA < 1000 ? R.color.blue : R.color.text_black;
        int bColorId = distanceToB < 1000 ? R.color.blue : R.color.text_black;
        aDistanceTextView.setTextColor(getResources().getColor(aColorId));
        bDistanceTextView.setTextColor(getResources().getColor(bColorId));

        timeText.setText(RouteUtils.formatTimeShort(route.getStartPoint().getDeparture()));
        counterTextView.setText(getResources().getString(R.string.nearest_route_page_indicator, pageIndex, pageCount));
        // On page 1 of 3 only the left hint is hidden. On page 1 of 1 both hints are hidden.
        swipeLeftView.setVisibility(pageIndex == 1 ? View.INVISIBLE : View.VISIBLE);
        swipeRightView.setVisibility(pageIndex == pageCount ? View.INVISIBLE : View.VISIBLE);

        dateText.setVisibility(route.isRegular() ? View.GONE : View.VISIBLE);
        weekDaysView.setVisibility(route.isRegular() ? View.VISIBLE : View.GONE);
        // The weekday view is disabled, so it only displays the route's days.
        weekDaysView.setEnabled(false);
        if (route.isRegular()) {
            weekDaysView.setState(route.getDatesList());
        } else {
            dateText.setText(Utils.formatDate(getContext(), route.getDate()));
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Uses two Location objects that carry just coordinates and a label. distanceTo gives the
     * distance between them in metres.
     */
    private static float distance(double lat1, double long1, double lat2, double long2) {
        android.location.Location locationA = new android.location.Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(long1);
        android.location.Location locationB = new android.location.Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(long2);
        return locationA.distanceTo(locationB);
    }
}
