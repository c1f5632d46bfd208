/*
 * Lists the routes already carried by a User object, without any network request. newInstance
 * gives each route a new owner that holds only the user's avatar URL, then stores the user as an
 * argument. createAdapter reads that argument and fills the adapter right away. Because nothing
 * loads, onStart hides the progress view.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

public class OtherUserRoutesFragment extends PBaseListFragment<RoutesAdapter, Route>
            implements Route.OnRouteClickListener {

    public static final String ARG_USER = "user";

    public static OtherUserRoutesFragment newInstance(User user) {
        // This changes the passed user's own route objects. getRoutes() must not return null, or
        // the loop throws.
        for(Route r : user.getRoutes()) {
            User u = new User();
            u.setAvatarUrl(user.getAvatarUrl());
            r.setOwner(u);
        }
        OtherUserRoutesFragment fragment = new OtherUserRoutesFragment();
        fragment.putArg(ARG_USER, user);
        return fragment;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.routes);
    }

    @Override
    protected RoutesAdapter createAdapter(Context ctx) {
        RoutesAdapter adapter = new RoutesAdapter(ctx, false, this);
        User user = getArg(ARG_USER, User.class);
        adapter.refresh(user.getRoutes());
        return adapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing else here hides the progress view, because runAsyncRequest does no work.
        showProgressView(false);
    }

    @Override
    protected void runAsyncRequest(RoutesAdapter adapter, ListView list) {
        //nothing
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.no_routes));
    }

    @Override
    public void onRouteClick(Route route) {
        pushFragment(RouteCardFragment.newInstance(route.getId()), false);
    }

    @Override
    public void onRelatedRoutesClick(Route route) {
        //nothing
    }
}
