/*
 * Shows the routes related to one given route. newInstance stores that route's id together with a
 * title built from its name. getTitle returns the stored title, and runAsyncRequest sends the id
 * in a GetRelatedRoutesRequest and loads the result into the adapter.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.GetRelatedRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

public class RelatedRoutesFragment extends PBaseListFragment<RoutesAdapter, Route> implements Route.OnRouteClickListener {

    public static final String ARG_ROUTE_ID = "route_id";
    public static final int KEY_GET_RELATED_ROUTES = 303010;

    public static RelatedRoutesFragment newInstance(Context ctx, Route route) {
        RelatedRoutesFragment fr = new RelatedRoutesFragment();
        // The title is formatted once here because getTitle can read only the arguments, not the
        // Route.
        fr.putArg("title", ctx.getString(R.string.related_routes_for, route.getName()))
          .putArg(ARG_ROUTE_ID, route.getId());
        return fr;
    }

    @Override
    protected RoutesAdapter createAdapter(Context ctx) {
        return new RoutesAdapter(ctx, false, this);
    }


    /**
     * Leaves the empty view as it is; no message is set here.
     */
    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
    }

    @Override
    public String getTitle(Context ctx) {
        return getArg("title", String.class);
    }

    @Override
    protected void runAsyncRequest(final RoutesAdapter adapter, ListView list) {
        // A missing id argument gives -1, and that value is still sent in the request.
        int routeId = getArg(ARG_ROUTE_ID, Integer.class, -1);

        executeOrContinueRequestNoCache(new GetRelatedRoutesRequest(routeId),
                                        getOrCreateCacheKey(KEY_GET_RELATED_ROUTES),
                                        new PToastedRequestListener<RouteListResponse>(RelatedRoutesFragment.this) {

            // Only success is overridden. On failure the base listener's handling runs, and
            // progress is not hidden here.
            @Override
            public void onSuccess(RouteListResponse response) {
                showProgressView(false);
                adapter.refresh(response);
            }
        });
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
