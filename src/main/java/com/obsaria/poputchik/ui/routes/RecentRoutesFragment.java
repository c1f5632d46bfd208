/*
 * Pages through recent routes using PaginationListFragment. createPaginationCommand turns the
 * controller's offset and limit into a page-numbered GetRecentRoutesRequest, and every page shares
 * one command key. Each route tap opens the route card.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.GetRecentRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.common.PaginationListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

import java.util.Calendar;

public class RecentRoutesFragment extends
        PaginationListFragment<Route, RoutesAdapter, RouteListResponse, GetRecentRoutesRequest>
            implements Route.OnRouteClickListener {

    public static final int KEY_GET_RECENT_ROUTES = 505010;
    /**
     * One day in milliseconds, 86,400,000, which still fits in an int.
     */
    public static final int TIME_PERIOD_DAY = 1 * 24 * 3600 * 1000;

    public static final String ARG_TIME_BARRIER = "barrier";

    public static RecentRoutesFragment newInstance() {
        RecentRoutesFragment fr = new RecentRoutesFragment();
        // Stores a time barrier one day after now, as epoch milliseconds in a long.
        fr.putArg(ARG_TIME_BARRIER, Calendar.getInstance().getTimeInMillis() + TIME_PERIOD_DAY);
        return fr;
    }

    @Override
    public GetRecentRoutesRequest createPaginationCommand(int key, int offset,
                                                          int limit, int direction) {
        // Pages are 1-based: offset 30 with limit 15 gives 30 / 15 + 1 = 3. The limit must be
        // above 0, or the division throws.
        return new GetRecentRoutesRequest(null, offset / limit + 1, limit);
    }

    @Override
    public int getPaginationCommandKey(int key, int offset, int limit, int direction) {
        // Every page and direction gets the same key, whatever arguments are passed.
        return KEY_GET_RECENT_ROUTES;
    }

    @Override
    protected FragmentPaginationController createPaginationController() {
        return new FragmentPaginationController(15, 1, 0);
    }

    private long getLatestRouteTimestamp() {
        return getArg(ARG_TIME_BARRIER, Integer.class, TIME_PERIOD_DAY);
    }

    @Override
    protected RoutesAdapter createAdapter(Context ctx) {
        return new RoutesAdapter(getActivity(), false, this);
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.recent_routes_no_routes));
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.my_routes_title);
    }

    @Override
    public void onRouteClick(Route route) {
        pushFragment(RouteCardFragment.newInstance(route.getId()));
    }

    @Override
    public void onRelatedRoutesClick(Route route) {
        //nothing
    }


}
