/*
 * Shows a list of directions between two chosen areas, filtered by the driver or passenger mode
 * passed in the arguments. initView builds the list with the area search box as its header and
 * then calls findDirectionsForAreas, which queues a FindDirectionsByAreasCommand through addTask
 * with mClient; mClient fills the adapter, the empty view and the found count. The locate button
 * connects a LocationClient, turns the last known position into a FindAreaByLocationCommand, and
 * mClient puts the resulting area into the source slot and searches again. Changing, swapping or
 * locating an area always re-runs the search.
 */
package com.obsaria.poputchik.map2;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.area.AreaResponse;
import com.obsaria.poputchik.api.area.DirectionListResponse;
import com.obsaria.poputchik.api.area.FindAreaByLocationCommand;
import com.obsaria.poputchik.api.direction.FindDirectionsByAreasCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class DirectionListFragment extends BaseFragment<ISliding> {

    /**
     * Argument key for the mode flag; newInstance stores it and onCreateView reads it back.
     */
    private static final String KEY_SHOW_DRIVERS = "drivers";

    /**
     * Mode flag: chooses the action bar title and the two command flags, and is passed on to the
     * direction card.
     */
    private boolean mDriversOrPassengersMode;

    /**
     * Keeps the flag in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static DirectionListFragment newInstance(boolean driversOnly) {
        DirectionListFragment fragment = new DirectionListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_SHOW_DRIVERS, driversOnly);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Replaced by a new client on each locate request.
     */
    private LocationClient mLocationClient;
    /**
     * Kept across view recreation, so the chosen areas survive; initView builds it only when it is
     * null.
     */
    private AreasSearchBox mSearchBox;
    private ListView lvDirections;
    private View vEmptyView;

    private DirectionListAdapter mDirectionsAdapter;

    /**
     * Handles both the direction search and the area-by-location lookup; on any error it hides
     * the location spinner and, for a direction search, leaves the progress state.
     */
    private SuperCommand.Client mClient = new SuperCommand.Client() {

        @Override
        public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {

            // The cast expects every command routed to this client to be a ServerSuperCommand.
            ServerSuperCommand ssc = (ServerSuperCommand) sc;
            BaseResponse2 response = ssc.getBaseResponse2();

            // The else branch below is the error path: it hides the location spinner and, for a
            // direction search only, shows the failed state.
            if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
                if (sc instanceof FindDirectionsByAreasCommand) {
                    DirectionListResponse dlr = (DirectionListResponse) response;

                    int num = dlr.getDirections().size();

                    mDirectionsAdapter.refresh(dlr.getDirections());

                    // For example, 0 results shows the no-result icon and text, while 5 results
                    // hides the empty view and the header reports 5.
                    showEmptyView(num != 0 ? MODE_HIDE : MODE_FAILED);
                    mSearchBox.setDirectionsFound(num);

                } else if (sc instanceof FindAreaByLocationCommand) {
                    AreaResponse ar = (AreaResponse) response;
                    // When no area matches, the source slot is left as it was and no new search
                    // starts.
                    if (ar.getArea() != null) {
                        // The located area always becomes the source (slot 0); the destination is
                        // kept for the search that follows.
                        mSearchBox.setArea(0, new AreaAutocompleteAdapter.AreaInfo(ar.getArea()));
                        mSearchBox.showLocationProgress(false);
                        findDirectionsForAreas();
                    }
                }
            } else {
                mSearchBox.showLocationProgress(false);
                if (sc instanceof FindDirectionsByAreasCommand) showEmptyView(MODE_FAILED);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_direction_list, container, false);

        // Without arguments the flag stays false, so passenger mode is used.
        if (getArguments() != null) {
            mDriversOrPassengersMode = getArguments().getBoolean(KEY_SHOW_DRIVERS);
        }

        initView(view);
        return view;
    }

    void initView(View view) {

        vEmptyView = view.findViewById(R.id.vEmptyView);

        lvDirections = (ListView) view.findViewById(R.id.lvDirections);

        if (mSearchBox == null) {
            mSearchBox = new AreasSearchBox(view.getContext());
            mSearchBox.setListener(new AreasSearchBox.SearchBoxListener() {
                @Override
                public void onAreaChanged(int which, AreaAutocompleteAdapter.AreaInfo area) {
                    findDirectionsForAreas();
                }

                @Override
                public void onLocateClicked() {
                    locateCurrentArea();
                }

                @Override
                public void onReverseClicked() {
                    swapAreas();
                }
            });
            mSearchBox.setAutocompleteAdapter(new AreaAutocompleteAdapter(this));
        }

        // The kept search box may still belong to the previous view's list; it has to be detached
        // first, or adding it as a header would fail because it already has a parent.
        if (mSearchBox.getParent() != null && mSearchBox.getParent() != lvDirections) {
            ((ViewGroup) mSearchBox.getParent()).removeViewInLayout(mSearchBox);
        }
        // Guards against adding the search box as a header twice.
        if (lvDirections.getHeaderViewsCount() == 0) lvDirections.addHeaderView(mSearchBox);

        // A fresh adapter starts empty; the search at the end of initView fills it again.
        mDirectionsAdapter = new DirectionListAdapter(view.getContext());
        lvDirections.setAdapter(mDirectionsAdapter);

        lvDirections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Click positions count header rows, so the header is ignored and the rest are
                // shifted: with one header, position 1 is adapter item 0.
                if (pos < lvDirections.getHeaderViewsCount()) {
                    return;
                }
                Direction_16 dir = (Direction_16) mDirectionsAdapter.getItem(pos -
                        lvDirections.getHeaderViewsCount());
                getController().pushFragment(DirectionCardFragment.newInstance(dir,
                        mDriversOrPassengersMode), false);
            }
        });

        lvDirections.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list, whichever view holds focus loses it.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getActivity().getWindow().getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        Button btnCreateRoute = (Button) view.findViewById(R.id.btnCreateRoute);
        btnCreateRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // A null route under this key gives the controller no existing route to edit.
                bundle.putParcelable("ROUTE_TO_EDIT_EXTRA", null);
                getController().onClickRoute(bundle);
            }
        });
        ViewUtils.makeButtonWithIconAndTextCentered(btnCreateRoute);

        // With both areas empty this only shows the first-use prompt; with a kept search box it
        // repeats the previous query.
        findDirectionsForAreas();
    }

    /**
     * Empty-view states; FAILED and FIRST share the icon-and-message branch and differ only in the
     * drawable and text.
     */
    private static final int MODE_FAILED = 0;
    private static final int MODE_FIRST = 1;
    private static final int MODE_HIDE = 2;
    private static final int MODE_PROGRESS = 3;

    private void showEmptyView(int mode) {

        ImageView ivEmptyBigIcon = (ImageView) vEmptyView.findViewById(R.id.ivEmptyBigIcon);
        TextView tvEmptyMessage = (TextView) vEmptyView.findViewById(R.id.tvEmptyMessage);
        ProgressBar pbProgress = (ProgressBar) vEmptyView.findViewById(R.id.pbEmptyProgress);

        // HIDE removes the whole view; PROGRESS shows only the spinner.
        if (mode == MODE_HIDE) {
            vEmptyView.setVisibility(View.GONE);
        } else if (mode == MODE_PROGRESS) {
            ivEmptyBigIcon.setVisibility(View.GONE);
            tvEmptyMessage.setVisibility(View.GONE);
            pbProgress.setVisibility(View.VISIBLE);
            vEmptyView.setVisibility(View.VISIBLE);
        } else {

            ivEmptyBigIcon.setVisibility(View.VISIBLE);
            ivEmptyBigIcon.setImageDrawable(getResources().getDrawable(
                    mode == MODE_FAILED ? R.drawable.not_result_icon : R.drawable.search_icon_biggest
            ));

            tvEmptyMessage.setVisibility(View.VISIBLE);
            tvEmptyMessage.setText(mode == MODE_FAILED ? R.string.search_no_result : R.string.search_results);
            pbProgress.setVisibility(View.GONE);
            vEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared end step for all three location callbacks: it disconnects only a client that is still
     * connected and hides the location spinner.
     */
    private void done() {
        if (mLocationClient.isConnected()) mLocationClient.disconnect();
        mSearchBox.showLocationProgress(false);
    }

    private void locateCurrentArea() {

        // An earlier client, if any, is disconnected before it is replaced.
        if (mLocationClient != null) mLocationClient.disconnect();

        mLocationClient = new LocationClient(getBaseActivity(), new GooglePlayServicesClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle bundle) {
                // The last known location can be null when none is available, which leads to the
                // toast instead of a lookup.
                Location loc = mLocationClient.getLastLocation();

                if (loc != null) {
                    addTask(mClient, getFragmentTag(),
                            new FindAreaByLocationCommand(getBaseActivity(), LoginInfoDAO.getToken(),
                                    loc.getLatitude(), loc.getLongitude())
                    );
                } else
                    Toast.makeText(getActivity(), R.string.directions_search_could_not_locate, Toast.LENGTH_LONG).show();

                // The client is released right after the lookup is queued; the area result itself
                // arrives later through mClient.
                done();
            }

            @Override
            public void onDisconnected() {
                done();
            }
        }, new GooglePlayServicesClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Toast.makeText(getActivity(), R.string.directions_search_could_not_locate, Toast.LENGTH_LONG).show();
                done();
            }
        });

        // The spinner is shown before connecting and is hidden by done or by mClient's error path.
        mSearchBox.showLocationProgress(true);
        mLocationClient.connect();
    }

    /**
     * Swaps the two slots, null included (for example A to B becomes B to A, or A to nothing
     * becomes nothing to A), then searches again.
     */
    private void swapAreas() {
        AreaAutocompleteAdapter.AreaInfo tmp = mSearchBox.getArea(0);
        mSearchBox.setArea(0, mSearchBox.getArea(1));
        mSearchBox.setArea(1, tmp);
        findDirectionsForAreas();
    }

    /**
     * Either side may be missing; a missing side is sent as a null id, and only when both are
     * missing is no request made.
     */
    private void findDirectionsForAreas() {
        AreaAutocompleteAdapter.AreaInfo src = mSearchBox.getArea(0), dest = mSearchBox.getArea(1);

        if (src == null && dest == null) {
            // Clears the list and resets the count to 0 so that no stale results remain under the
            // first-use prompt.
            mDirectionsAdapter.refresh(null);
            mSearchBox.setDirectionsFound(0);
            showEmptyView(MODE_FIRST);
        } else {
            // Shows the spinner until mClient replaces it with results or the failed state.
            showEmptyView(MODE_PROGRESS);

            // The last two flags are always opposite: drivers mode sends true and false, passenger
            // mode sends false and true.
            addTask(mClient, getFragmentTag(),
                    new FindDirectionsByAreasCommand(getBaseActivity(), LoginInfoDAO.getToken(),
                            src != null ? src.mArea.getId() : null,
                            dest != null ? dest.mArea.getId() : null,
                            mDriversOrPassengersMode, mDriversOrPassengersMode ? false : true)
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title string depends on the mode flag.
        getBaseActivity().prepareActionBar(getController(), true,
                mDriversOrPassengersMode ? R.string.directions_search_driver : R.string.directions_search_passenger,
                R.drawable.directions_abar_icon_list, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause under the same fragment tag.
        subscribe(getFragmentTag());
        // The window pans while this screen is active, and onPause switches it back to resize.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe(getFragmentTag());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
