/*
 * Shows the user's favorite directions and routes under two radio-button tabs, each with its own
 * list, empty view and progress view. Checking a tab switches which list is visible and sends a
 * server command for that tab, built with the stored login token. onResult receives the response,
 * refreshes the matching adapter and hides the progress indicators. onStart subscribes under the
 * fragment tag and selects the directions tab if none is checked, which fires the first request;
 * onStop unsubscribes. The progress-view overrides pick their views from whichever tab is checked.
 */
package com.obsaria.poputchik.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.area.DirectionListResponse;
import com.obsaria.poputchik.api.favorites.GetFavoritesDirectionsCommand;
import com.obsaria.poputchik.api.favorites.GetFavoritesRoutesCommand;
import com.obsaria.poputchik.api.route.RoutesResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardFragment;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardRouteAdapter;
import com.obsaria.poputchik.map2.DirectionListAdapter;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.view.listeners.OnCountedCheckedChangeListener;

import java.util.List;

public class FavoritesFragment extends BaseFragment<ISliding> implements SuperCommand.Client {

    private DirectionListAdapter mDirectionsAdapter;
    private DirectionCardRouteAdapter mRoutesAdapter;
    private RadioGroup mrgFavorites;

    /**
     * The full progress view is shown only when counter equals 1; other tab switches rely on the
     * showProgress call inside the request methods.
     */
    private OnCountedCheckedChangeListener mOnTabClickListener = new OnCountedCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId, int counter) {
            if (counter == 1) {
                showProgressView(true);
            }
            // Uses getView(), so this must only fire while the fragment has a view; both tab
            // containers are looked up again on every change.
            View routesTab = getView().findViewById(R.id.favorites_routes_tab);
            View directionsTab = getView().findViewById(R.id.favorites_directions_tab);
            // Every switch re-requests that tab's data from the server; an id other than the two
            // tabs changes nothing.
            switch (checkedId) {
                case R.id.rbDirections:
                    directionsTab.setVisibility(View.VISIBLE);
                    routesTab.setVisibility(View.GONE);
                    makeAsyncDirectionsRequest();
                    break;
                case R.id.rbRoutes:
                    directionsTab.setVisibility(View.GONE);
                    routesTab.setVisibility(View.VISIBLE);
                    makeAsyncRoutesRequest();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adapters are created only when absent, and onCreateView attaches these same instances to
        // freshly inflated lists, so loaded items outlive a view rebuild.
        if (mDirectionsAdapter == null) {
            mDirectionsAdapter = new DirectionListAdapter(getActivity());
        }
        if (mRoutesAdapter == null) {
            mRoutesAdapter = new DirectionCardRouteAdapter(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_favorites, container, false);

        ListView routesList = (ListView) view.findViewById(R.id.routes_content_view);
        routesList.setAdapter(mRoutesAdapter);
        routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items of the routes adapter are cast to Route_16, and only the route id is
                // passed to the card.
                Route_16 route = (Route_16) mRoutesAdapter.getItem(position);
                getController().pushFragment(RouteCardFragment.newInstance(route.getId()), false);
            }
        });
        routesList.setEmptyView(view.findViewById(R.id.favorites_routes_empty_view));

        ListView directionsList = (ListView) view.findViewById(R.id.directions_content_view);
        directionsList.setAdapter(mDirectionsAdapter);
        directionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The direction card receives the whole Direction_16 object rather than an id.
                Direction_16 direction = (Direction_16) mDirectionsAdapter.getItem(position);
                getController().pushFragment(DirectionCardFragment.newInstance(direction), false);
            }
        });
        directionsList.setEmptyView(view.findViewById(R.id.favorites_directions_empty_view));

        mrgFavorites = (RadioGroup) view.findViewById(R.id.rgFavorites);
        mrgFavorites.setOnCheckedChangeListener(mOnTabClickListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getBaseActivity().prepareActionBar(getController(), true, getString(R.string.favorites_title), Integer.MIN_VALUE, true, false);

        // Pairs with the unsubscribe in onStop; the same fragment tag is used by addTask in both
        // request methods.
        subscribe(getFragmentTag());

        // -1 means no button is checked, so the directions tab is selected only then; check()
        // triggers mOnTabClickListener, which sends the request. An existing selection is left as
        // it is.
        if (mrgFavorites.getCheckedRadioButtonId() == -1) {
            mrgFavorites.check(R.id.rbDirections);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribe(getFragmentTag());
    }

    @Override
    protected void onRefreshClicked() {
        // Refresh reloads only the tab that is currently checked; with none checked it does
        // nothing.
        switch (mrgFavorites.getCheckedRadioButtonId()) {
            case R.id.rbDirections:
                makeAsyncDirectionsRequest();
                break;
            case R.id.rbRoutes:
                makeAsyncRoutesRequest();
                break;
        }
    }

    private void makeAsyncDirectionsRequest() {
        showProgress(true);
        // The fragment is the client and its tag the key, so the result comes back through
        // onResult.
        addTask(this, getFragmentTag(),
                new GetFavoritesDirectionsCommand(getActivity(),
                        LoginInfoDAO.getToken()));
    }


    private void makeAsyncRoutesRequest() {
        showProgress(true);
        addTask(this, getFragmentTag(), new GetFavoritesRoutesCommand(getActivity(),
                LoginInfoDAO.getToken()));
    }

    @Override
    public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        // Results arriving after the fragment is detached are ignored entirely, including the
        // progress reset.
        if (isAdded()) {
            ServerSuperCommand ssc = (ServerSuperCommand) sc;
            BaseResponse2 response = ssc.getBaseResponse2();
            // A false return from handleError means no error was handled, so the response is cast
            // according to the command's type. The progress indicators below are cleared in either
            // case.
            if (!handleError(sc, requestParsingSuccess, dialogModel())) {
                if (sc instanceof GetFavoritesDirectionsCommand) {
                    DirectionListResponse dr = (DirectionListResponse) response;
                    List<Direction_16> directions = dr.getDirections();
                    mDirectionsAdapter.refresh(directions);
                } else if (sc instanceof GetFavoritesRoutesCommand) {
                    RoutesResponse rr = (RoutesResponse) response;
                    List<Route_16> routes = rr.getRoutes();
                    mRoutesAdapter.refresh(routes);
                }
            }
            showProgress(false);
            showProgressView(false);
        }
    }

    @Override
    protected View getProgressView() {
        View view;
        // Picks the progress view of the checked tab; with no tab checked it falls back to the
        // base class view.
        switch (mrgFavorites.getCheckedRadioButtonId()) {
            case R.id.rbDirections:
                view = getView().findViewById(R.id.directions_progress_view);
                break;
            case R.id.rbRoutes:
                view = getView().findViewById(R.id.routes_progress_view);
                break;
            default:
                view = super.getProgressView();
                break;
        }
        return view;
    }

    @Override
    protected View getProgressContentView() {
        View view;
        switch (mrgFavorites.getCheckedRadioButtonId()) {
            case R.id.rbDirections:
                view = getView().findViewById(R.id.directions_content_view);
                break;
            case R.id.rbRoutes:
                view = getView().findViewById(R.id.routes_content_view);
                break;
            default:
                view = super.getProgressContentView();
                break;
        }
        return view;
    }
}
