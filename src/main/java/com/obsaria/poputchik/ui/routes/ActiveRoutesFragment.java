/*
 * Shows the signed-in user's active routes as a list, with a bottom button for starting a new
 * route. Each resume clears the adapter and calls runAsyncRequest, which fetches the active
 * routes, sorts them by departure time and refreshes the adapter. Both success and failure hide
 * the progress view. The bottom button, built in getListCover, opens CreateRouteFragment only when
 * the session has a current user, and otherwise shows a warning dialog. Tapping a route opens its
 * card, and the related-routes action opens the related list for that route.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.route.GetActiveRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.MainActionButton;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.fun.FunList;

public class ActiveRoutesFragment extends PBaseListFragment<RoutesAdapter, Route> implements Route.OnRouteClickListener {

    /**
     * Cache key id passed to getOrCreateCacheKey for the active-routes request; it differs from
     * the archive tab's 5124.
     */
    private static final int KEY_ROUTE_ACTIVE_LIST = 5123;
    private MainActionButton mainActionButton;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.my_routes_active_routes);
    }

    @Override
    protected RoutesAdapter createAdapter(Context ctx) {
        return new RoutesAdapter(ctx, true, this);
    }

    @Override
    protected void runAsyncRequest(final RoutesAdapter adapter, ListView list) {
        executeOrContinueRequestNoCache(new GetActiveRoutesRequest(),
                getOrCreateCacheKey(KEY_ROUTE_ACTIVE_LIST),
                new PToastedRequestListener<RouteListResponse>(this) {
                    @Override
                    public void onSuccess(RouteListResponse routeList) {
                        // Sorting here puts the list in departure-time order instead of the order
                        // the response gives.
                        FunList<Route> sortedRoutes = RouteUtils.sortByDepartureTime(routeList);
                        adapter.refresh(sortedRoutes);
                        showProgressView(false);
                    }

                    @Override
                    public void onFailure(PResponse responseBase) {
                        // The base listener's failure handling runs first, then progress is hidden
                        // so the spinner does not stay up after an error.
                        super.onFailure(responseBase);
                        showProgressView(false);
                    }
                });
    }

    @Override
    protected void prepareListView(PListView listView) {
        // Adds a blank footer twice common_item_size tall after the last route. It is disabled so
        // tapping it does nothing, and footer dividers are turned off so no line is drawn above
        // it.
        View fv = new View(getActivity());
        fv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_item_size) * 2));
        fv.setEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.addFooterView(fv);
    }

    @Override
    protected View getListCover(LayoutInflater layoutInflater) {
        mainActionButton = MainActionButton.getBottomButton(layoutInflater);
        mainActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null current user means there is no signed-in profile, so route creation is
                // refused with a warning whose only button just dismisses it.
                User user = PSessionInfo.getInstance().getCurrentUser();
                if (user == null) {
                    MessageDialog.newInstance(getString(R.string.warning),
                            getString(R.string.profile_dialog_cannot_add_route))
                            .setButtons(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int value) {
                                    dialog.dismiss();
                                }
                            }, MessageDialog.getOkBtn(getActivity()))
                            .show(getChildFragmentManager());
                } else {
                        pushFragment(CreateRouteFragment.newInstance());
                }
            }
        });
        return mainActionButton;
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.my_routes_no_active_routes));
    }


    @Override
    public void onRouteClick(Route route) {
        pushFragment(RouteCardFragment.newInstance(route.getId()), false);
    }

    @Override
    public void onRelatedRoutesClick(Route route) {
        // The activity is passed so the new fragment can build its title string from the route
        // name.
        pushFragment(RelatedRoutesFragment.newInstance(getActivity(), route));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing first drops stale rows, so each return to this tab rebuilds the list from a
        // fresh request instead of showing routes that may have changed since.
        getAdapter().clear();
        runAsyncRequest(getAdapter(), getListView());
    }

}
