/*
 * Shows the user's archived routes, with a bottom button that clears the whole archive after a
 * confirmation dialog. runAsyncRequest loads the archive into the adapter in response order, hides
 * progress, and shows the clear button only when at least one route came back. Confirming the
 * dialog sends a delete request; on success the adapter is emptied and the button hidden again.
 * The button field is created in getListCover and used by both request callbacks, so those
 * callbacks rely on getListCover having run first. Tapping a deleted route only shows a toast,
 * while other routes open their card.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.route.DeleteArchiveRoutesRequest;
import com.obsaria.poputchik.api.route.GetArchiveRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.MainActionButton;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.utils.fun.FunList;

public class ArchiveRoutesFragment extends PBaseListFragment<RoutesAdapter, Route> implements Route.OnRouteClickListener {

    /**
     * Cache key ids for the list request and the delete request, kept distinct so each request
     * gets its own key.
     */
    private static final int KEY_ROUTE_ARCHIVE_LIST = 5124;
    private static final int KEY_ROUTE_ARCHIVE_DELETE = 202045;

    private MainActionButton maButton;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.my_routes_archive_routes);
    }

    @Override
    protected RoutesAdapter createAdapter(Context ctx) {
        return new RoutesAdapter(ctx, false, this);
    }

    @Override
    protected void runAsyncRequest(final RoutesAdapter adapter, final ListView list) {
        executeOrContinueRequestNoCache(new GetArchiveRoutesRequest(),
                getOrCreateCacheKey(KEY_ROUTE_ARCHIVE_LIST), new PToastedRequestListener<RouteListResponse>(ArchiveRoutesFragment.this) {
                    @Override
                    public void onSuccess(RouteListResponse routeList) {
                        adapter.refresh(routeList);
                        showProgressView(false);
                        // An empty archive hides the button: a response of size 0 gives GONE and a
                        // response of size 3 gives VISIBLE, so there is never an option to clear
                        // nothing.
                        maButton.setVisibility(routeList.size() == 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFailure(PResponse responseBase) {
                        super.onFailure(responseBase);
                        showProgressView(false);
                    }
                });
    }

    @Override
    protected void prepareListView(PListView listView) {
        // A blank, disabled footer two common_item_size tall, added with footer dividers off,
        // leaves empty space after the last archived route.
        View fv = new View(getActivity());
        fv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_item_size) * 2));
        fv.setEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.addFooterView(fv);
    }

    @Override
    protected View getListCover(LayoutInflater inflater) {
        maButton = MainActionButton.getBottomButton(inflater);
        // The button starts hidden until a loaded list shows there is something to clear.
        maButton.setVisibility(View.GONE);
        maButton.setText(getString(R.string.routes_clear_archive));
        maButton.setImage(R.drawable.selector_clear_archive);
        maButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog.newInstance(
                        getString(R.string.routes_clear_archive),
                        getString(R.string.routes_are_you_sure)
                ).setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int value) {
                        // Value 1 dismisses the dialog and starts the delete, and value 2 only
                        // dismisses it. Any other value is ignored and leaves the dialog open.
                        switch (value) {
                            case 1:
                                dialog.dismiss();
                                executeOrContinueRequestNoCache(new DeleteArchiveRoutesRequest(),
                                        getOrCreateCacheKey(KEY_ROUTE_ARCHIVE_DELETE),
                                        new PToastedRequestListener<PObjectResponse>(ArchiveRoutesFragment.this) {
                                            @Override
                                            public void onSuccess(PObjectResponse nothing) {
                                                // On success the list is emptied locally instead of
                                                // reloaded, and the button is hidden to match the
                                                // empty archive. This listener has no onFailure
                                                // override, so a failed delete gets only the base
                                                // handling and leaves the list and button as they
                                                // were.
                                                getAdapter().refresh(new FunList<Route>());
                                                maButton.setVisibility(View.GONE);
                                            }
                                        });
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }

                }, MessageDialog.getCancelBtn(getActivity()), MessageDialog.getOkBtn(getActivity()))
                        .show(getChildFragmentManager());
            }
        });
        return maButton;
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.my_routes_no_archive_routes));
    }

    @Override
    public void onRouteClick(Route route) {
        // A deleted route is not opened; the user gets a short toast instead, while every other
        // status opens the route card.
        switch (route.getStatus()) {
            case ROUTE_DELETE: {
                Toast.makeText(getActivity(), R.string.on_deleted_route_click_msg, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                pushFragment(RouteCardFragment.newInstance(route.getId()), false);
                break;
            }
        }
    }

    /**
     * Related-routes taps are ignored in the archive.
     */
    @Override
    public void onRelatedRoutesClick(Route route) {
        //nothing
    }
}
