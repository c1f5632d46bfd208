/*
 * Read-only card that shows one Route: its name, both point addresses, journey duration, departure
 * times and date. setRoute fills every field and styles the card from two inputs. myRoute decides
 * whether the show-route toggle and its status text appear and which top margin the point A block
 * gets. route.isVisible() picks the on or off colors, drawable and status text. The toggle only
 * notifies the listener set with setVisibilityListener, and the card changes only when setRoute is
 * called again.
 */
package com.obsaria.poputchik.route.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

public class RouteView extends LinearLayout {

    /**
     * Notified when the show-route button is pressed; it receives no route, so the listener itself
     * has to know which route this card shows.
     */
    public interface OnChangeRouteVisibilityListener {
        void onChangeVisibility();
    }

    private TextView routeName;
    private TextView pointAAddress;
    private TextView pointBAddress;
    private TextView durationView;
    private TimeShowRouteView timeAView;
    private TimeShowRouteView timeBView;
    private ImageButton showRouteBtn;
    private View lineView;
    private View pointAHolder;
    private TextView routeStatus;
    private TextView dateView;
    private OnChangeRouteVisibilityListener visibilityListener;

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customInit();
    }

    @SuppressLint("NewApi")
    public RouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        customInit();
    }

    public RouteView(Context context) {
        super(context);
        customInit();
    }

    /**
     * Inflates the card layout into this view and caches its children; routeStatus is looked up
     * later, in setRoute.
     */
    private void customInit() {
        inflate(getContext(), R.layout.screen_profile_route_view_layout, this);
        routeName = (TextView) findViewById(R.id.route_name_tv);
        pointAAddress = (TextView) findViewById(R.id.point_a_address_tv);
        pointBAddress = (TextView) findViewById(R.id.point_b_address_tv);
        durationView = (TextView) findViewById(R.id.route_duration_tv);
        timeAView = (TimeShowRouteView) findViewById(R.id.time_a_holder);
        timeBView = (TimeShowRouteView) findViewById(R.id.time_b_holder);
        dateView = (TextView) findViewById(R.id.date_view);
        showRouteBtn = (ImageButton) findViewById(R.id.show_route_btn);
        showRouteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when no listener has been set.
                if (visibilityListener != null) {
                    visibilityListener.onChangeVisibility();
                }
            }
        });
        lineView = findViewById(R.id.line);
        pointAHolder = findViewById(R.id.point_a_holder);
    }

    /**
     * Fills every field from the route; a point without a locale name falls back to its formatted
     * coordinates. The name is upper-cased, and an unnamed route gets the route_without_name text
     * through RouteUtils.
     */
    public void setRoute(Route route, boolean myRoute) {
        // set route name
        routeName.setText(RouteUtils
                .formatRouteName(getContext(), route.getName(), R.string.route_without_name)
                .toUpperCase());

        String pointAName = RouteUtils.getSpotNameByLocale(1, route);
        String pointBName = RouteUtils.getSpotNameByLocale(2, route);
        if (TextUtils.isEmpty(pointAName)) {
            pointAName = RouteUtils.getFormattedCoordinatesString(getResources(),
                    route.getSpot1Latitude(), route.getSpot1Longitude());
            pointAAddress.setText(pointAName);
        } else {
            pointAAddress.setText(pointAName);
        }
        if (TextUtils.isEmpty(pointBName)) {
            pointBName = RouteUtils.getFormattedCoordinatesString(getResources(),
                    route.getSpot2Latitude(), route.getSpot2Longitude());
            pointBAddress.setText(pointBName);
        } else {
            pointBAddress.setText(pointBName);
        }
        durationView.setText(Utils.getFormattedJourneyDuration(route.getDuration(), getContext(),
                true));

        timeAView.setText(RouteUtils.formatTimeShort(route.getSpot1Departure()));
        timeBView.setText(RouteUtils.formatTimeShort(route.getSpot2Departure()));

        RouteUtils.formatDateString(getContext(), route, dateView);

        routeStatus = (TextView) findViewById(R.id.show_route_status);

        LayoutParams layoutParams = (LayoutParams) pointAHolder
                .getLayoutParams();
        // Holds a dimension resource id first and is then replaced by its pixel size.
        int marginTop;
        if (myRoute) {
            showRouteBtn.setVisibility(View.VISIBLE);
            routeStatus.setVisibility(View.VISIBLE);
            marginTop = R.dimen.profile_screen_my_point_a_holder_top_margin;
        } else {
            showRouteBtn.setVisibility(View.GONE);
            routeStatus.setVisibility(View.GONE);
            routeName.setTextColor(getResources().getColor(R.color.common_active_route_name));
            marginTop = R.dimen.profile_screen_point_a_holder_top_margin;
        }
        marginTop = getResources().getDimensionPixelSize(marginTop);
        // Only the top margin changes; the left, right and bottom margins are kept from the
        // current layout params.
        layoutParams.setMargins(layoutParams.leftMargin, marginTop,
                layoutParams.rightMargin, layoutParams.bottomMargin);
        pointAHolder.setLayoutParams(layoutParams);

        showRouteBtn
                .setBackgroundResource(route.isVisible() ? R.drawable.profile_screen_route_on
                        : R.drawable.profile_screen_route_off);

        routeStatus.setText(route.isVisible() ? R.string.profile_screen_route_btn_on
                : R.string.profile_screen_route_btn_off);

        // Depends only on visibility and runs after the myRoute branch, so it sets the final name
        // color for both kinds of route.
        routeName
                .setTextColor(route.isVisible() ? getResources().getColor(
                        R.color.common_active_route_name) : getResources().getColor(
                        R.color.common_off_route_name));

        int lineColor = route.isVisible() ? R.color.route_line_below_route_name_on
                : R.color.route_line_below_route_name_off;
        lineView.setBackgroundColor(getResources().getColor(lineColor));

        // set text colors
        int textColor = route.isVisible() ? R.color.route_on_route_text_color
                : R.color.route_off_route_text_color;
        textColor = getResources().getColor(textColor);
        pointAAddress.setTextColor(textColor);
        pointBAddress.setTextColor(textColor);

        timeAView.setUp(false, route.isVisible());
        timeBView.setUp(true, route.isVisible());
    }

    public void setVisibilityListener(
            OnChangeRouteVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
