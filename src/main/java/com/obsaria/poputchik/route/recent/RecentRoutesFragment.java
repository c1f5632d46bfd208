/*
 * Shows the user's recent routes in one ListView with a radio group choosing the period, where
 * each tab has its own adapter, pagination controller and saved scroll position. Switching tabs
 * swaps the adapter, attaches that tab's controller to the shared list and loads page 0 the first
 * time. Each page is fetched through GetRecentRoutesCommand and filtered on the device by creation
 * time against mNow. The empty view shows a loading state until the first response arrives and is
 * reset by the refresh action.
 */
package com.obsaria.poputchik.route.recent;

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
import com.obsaria.poputchik.api.route.GetRecentRoutesCommand;
import com.obsaria.poputchik.api.route.RoutesResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardRouteAdapter;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class RecentRoutesFragment extends BaseFragment<ISliding> {
    private static final int NUM_TABS = 2;
    private static final int PAGE_SIZE = 15;

    /**
     * Indexed by getTabIdx; the entries are created lazily when a tab is first chosen.
     */
    private PaginationController<Route_16>[] mPaginationControllers = new PaginationController[NUM_TABS];
    private DirectionCardRouteAdapter[] mAdapters = new DirectionCardRouteAdapter[NUM_TABS];
    private int[] mListPositions = new int[NUM_TABS];

    /**
     * Reference time for the period filter, kept across recreation of the view and renewed only on
     * refresh, so all pages of one listing use the same cutoff.
     */
    private long mNow;
    private RadioGroup rgPeriod;
    /**
     * Id of the first route of the first non-empty page; while it is null, the list counts as not
     * yet loaded.
     */
    private Integer mFirstRouteId = null;
    private EmptyView vEmptyView;
    private int mCurrentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(true);

        if (mNow == 0) {
            mNow = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_recent_routes, container, false);
        final ListView listView = (ListView) view.findViewById(R.id.lvRecentRoutes);
        vEmptyView = (EmptyView) view.findViewById(R.id.vRecentEmptyView);
        listView.setEmptyView(vEmptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Route_16 route = (Route_16) listView.getItemAtPosition(position);
                ((ISliding)getController()).pushFragment(RouteCardFragment.newInstance(route.getId()), false);
            }
        });

        rgPeriod = (RadioGroup) view.findViewById(R.id.rgPeriod);
        rgPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Saves the position of the tab being left before mCurrentTab changes, so
                // returning to it can restore the scroll.
                mListPositions[mCurrentTab] = listView.getFirstVisiblePosition();
                mCurrentTab = getTabIdx(checkedId);

                if (mAdapters[mCurrentTab] == null) {
                    mAdapters[mCurrentTab] = new DirectionCardRouteAdapter(getActivity());
                }
                listView.setAdapter(mAdapters[mCurrentTab]);

                boolean load = false;
                if (mPaginationControllers[mCurrentTab] == null) {
                    load = true;
                }

                if (load) {
                    mPaginationControllers[mCurrentTab] = new RecentRoutesPaginationController(PAGE_SIZE);
                }
                // setOnScrollListener replaces the previous tab's listener, so only the shown
                // tab's controller reacts to scrolling.
                mPaginationControllers[mCurrentTab].attach(listView);
                if (load) {
                    mPaginationControllers[mCurrentTab].loadPage(0);
                } else {
                    // A tab that already has data is not reloaded; the list only jumps back to
                    // where it was.
                    listView.setSelection(mListPositions[mCurrentTab]);
                }
            }
        });

        // With nothing checked, checking the day button fires the listener above, which builds tab
        // 0 and requests its first page.
        if (rgPeriod.getCheckedRadioButtonId() == -1) {
            rgPeriod.check(R.id.rbDay);
        }

        return view;
    }

    @Override
    protected void onRefreshClicked() {
        mFirstRouteId = null;
        mNow = System.currentTimeMillis();
        int idx = getTabIdx(rgPeriod.getCheckedRadioButtonId());
        // Only the current tab's controller starts over; the new mNow moves the period cutoff for
        // its pages.
        mPaginationControllers[idx].reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unsubscribe in onStop; addTask in loadPage uses the same fragment tag.
        subscribe(getFragmentTag());
        getBaseActivity().prepareActionBar(getController(), true, getString(R.string.recent_routes_title), Integer.MIN_VALUE, true, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribe(getFragmentTag());
    }

    private long getLatestRouteTimestamp() {
        long timestamp;
        switch (rgPeriod.getCheckedRadioButtonId()){
            case R.id.rbDay:
                // сутки в миллисекундах
                timestamp = mNow - 86400000L;
                break;
            case R.id.rbWeek:
                // неделя в миллисекундах
                timestamp = mNow - 604800000L;
                break;
            default:
                // Zero keeps every route with a non-negative creation time.
                timestamp = 0;
                break;
        }
        return timestamp;
    }

    private int getTabIdx(int checkedId) {
        return ((checkedId == R.id.rbDay) ? 0 :
                    ((checkedId == R.id.rbWeek) ? 1 : 2));
    }

    private void setEmptyViewLoading(boolean loading) {
        vEmptyView.setIconAndText(getResources().getDrawable((loading ? R.drawable.wait : R.drawable.kolobog_hand_up)),
                getString(loading ? R.string.loading : R.string.recent_routes_no_routes));
    }

    /**
     * Runs after the server returns a page, so a full page of 15 can shrink; any page left with
     * fewer than PAGE_SIZE routes makes PaginationController treat it as the last one.
     */
    private List<Route_16> filterRoutesForCurrentPeriod(List<Route_16> routes) {
        List<Route_16> result = new ArrayList<>();
        long latestRouteTimestamp = getLatestRouteTimestamp();
        for (Route_16 route : routes) {
            debug.log("XXX: " + ISO8601DateUtils.makeISODate(route.getCreatedAt()));
            if (route.getCreatedAt() >= latestRouteTimestamp) {
                result.add(route);
            }
        }
        return result;
    }

    private class RecentRoutesPaginationController extends PaginationController<Route_16> {


        public RecentRoutesPaginationController(int pageSize) {
            super(pageSize);
        }


        @Override
        protected void loadPage(final int page) {
            showProgress(true);
            // Only the first load turns the empty view into a loading indicator; later pages keep
            // the list visible.
            if (mFirstRouteId == null) {
                // Пока история не загружена, показываем индикатор загрузки
                setEmptyViewLoading(true);
            }
            SuperCommand.Client client = new SuperCommand.Client() {
                @Override
                public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                    // A response that arrives after the fragment is detached is ignored before any
                    // view or resource is touched.
                    if (!isAdded()) return;
                    // Captured before updatePage and before mFirstRouteId is set below, so the
                    // empty view is switched back only after the first load.
                    boolean firstLoad = mFirstRouteId == null;
                    ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    BaseResponse2 response = ssc.getBaseResponse2();
                    if (!handleError(sc, requestParsingSuccess, dialogModel())) {
                        List<Route_16> routes = filterRoutesForCurrentPeriod(((RoutesResponse) response).getRoutes());
                        updatePage(page, routes);
                        if (mFirstRouteId == null && !routes.isEmpty()) {
                            mFirstRouteId = routes.get(0).getId();
                        }
                    } else {
                        // A failed page lets the next scroll ask for it again.
                        isLoading = false;
                    }
                    showProgress(false);
                    if (firstLoad) {
                        // Когда юзер запрашивает обновление истории,
                        // setEmptyViewLoading(true), а здесь setEmptyViewLoading(false)
                        setEmptyViewLoading(false);
                    }
                }
            };
            // The controller counts pages from 0 and the command receives page + 1, so controller
            // page 0 is sent as 1.
            addTask(client, getFragmentTag(), new GetRecentRoutesCommand(getActivity(), LoginInfoDAO.getToken(), mFirstRouteId, page + 1, PAGE_SIZE));
        }
    }
}
