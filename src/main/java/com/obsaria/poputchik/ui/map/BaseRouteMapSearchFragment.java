/*
 * Provides a map screen where the user places start and end points, searches for nearby routes and
 * browses the results both on the map and in a swipeable pager. Placed points live in the Markers
 * list, whose state decides whether putMarker starts a search or just clears old results. Each
 * found route becomes a RouteMapBinding that owns its map pins and lines. The MarkersClickWatcher
 * keeps one binding highlighted and in step with the pager page and with marker taps. The map is
 * reached only through getMapAsync callbacks, so drawing happens after the map is ready rather
 * than inline.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.route.FindNearestRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.api.route.polygons.GeoPolygon;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.views.InfoBoxView;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Proc1;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Subclasses supply the map interaction and call putMarker; this class owns the search, result
 * display and the action bar clear item.
 */
public abstract class BaseRouteMapSearchFragment extends BaseMapFragment {

    /**
     * Holds the bindings for the current results and listens to both the pager and the map, so it
     * is the single place that knows which route is highlighted.
     */
    private MarkersClickWatcher watcher = new MarkersClickWatcher(new FunList<RouteMapBinding>());

    /**
     * Switches between the info box, loading box, pager and retry box; built in getCover, so any
     * method using it needs the cover to exist first.
     */
    private ViewUtils.ViewsGroup group;

    /**
     * The user's chosen points, tagged with a Markers status; its add and clear also remove
     * markers from the map.
     */
    private Markers markers = new Markers();

    private NearestRoutesViewPager mPager;
    /**
     * Created in onCreate, before getCover attaches it to the pager, so it survives a cover being
     * rebuilt.
     */
    NearestRoutesViewPager.NearestRoutesPagerAdapter mAdapter;

    private View mapView = null;

    /**
     * Optional argument; when present its Integer value is passed to every search as the event id,
     * otherwise null is sent.
     */
    public static final String KEY_EVENT_ID = "event_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Tapping a result page opens that route's card; related-routes taps are ignored here.
        mAdapter = new NearestRoutesViewPager.NearestRoutesPagerAdapter(new Route.OnRouteClickListener() {
            @Override
            public void onRouteClick(Route route) {
                pushFragment(RouteCardFragment.newInstance(route.getId()));
            }

            @Override
            public void onRelatedRoutesClick(Route route) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The marker listener goes on through getMapAsync because the map may not be ready yet,
        // while the pager listener is set at once.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMarkerClickListener(watcher);
            }
        });
        // mPager is assigned only in getCover, so this needs getCover to have run before onStart.
        mPager.setOnPageChangeListener(watcher);
        // Re-highlights the saved checkedIndex when results already exist, for example after the
        // fragment returns from another screen; it does nothing with no results.
        watcher.checkDefault();
    }

    @Override
    public String getTitle(Context ctx) {
        // The footer flag picks between the two title strings and defaults to false when the
        // argument is absent.
        return ctx.getString(getArg(KEY_IS_FOOTER, Boolean.class, false) ? R.string.ab_footers_search : R.string.ab_drivers_search);
    }

    protected boolean hasMarker(int status) {
        return markers.any(new Markers.StatusFun(status));
    }

    protected LatLng getMarkerLocation(int status) {
        return markers.getByStatus(status);
    }

    /**
     * Markers.add decides what else is dropped, so the state read afterwards reflects the new
     * marker. For example, putting BOTH_TO while only BOTH_FROM exists yields BOTH and searches
     * with both points; putting BOTH_FROM alone yields BOTH_FROM, which clears results and shows
     * the info box.
     */
    protected void putMarker(int status, Marker m) {
        markers.add(Pair.create(status, m));
        switch (markers.state()) {
            // A single marker clears every other marker in Markers.add, so one of the two points
            // passed below is always null.
            case Markers.SINGLE_TO:
            case Markers.SINGLE_FROM:
                mAdapter.clear();
                watcher.clear();
                searchNearestRoutes(
                        markers.getByStatus(Markers.SINGLE_FROM),
                        markers.getByStatus(Markers.SINGLE_TO),
                        getArg(KEY_IS_FOOTER, Boolean.class, false),
                        hasArg(KEY_EVENT_ID) ? getArg(KEY_EVENT_ID, Integer.class) : null);
                break;
            // Results are not cleared here because searchNearestRoutes clears them itself before
            // loading.
            case Markers.BOTH:
                searchNearestRoutes(
                        markers.getByStatus(Markers.BOTH_FROM),
                        markers.getByStatus(Markers.BOTH_TO),
                        getArg(KEY_IS_FOOTER, Boolean.class, false),
                        hasArg(KEY_EVENT_ID) ? getArg(KEY_EVENT_ID, Integer.class) : null);
                break;
            // Only one end of a two-point search is set, so no search runs; old results are
            // dropped and the hint is shown instead.
            case Markers.BOTH_FROM:
            case Markers.BOTH_TO:
                mAdapter.clear();
                watcher.clear();
                group.showById(R.id.info_box);
                break;
        }

    }

    @Override
    protected View getCover(final Context ctx) {

        // Inflated without a parent, so the caller of getCover is responsible for attaching it.
        mapView = LayoutInflater.from(ctx).inflate(R.layout.screen_map_search, null, false);

        mPager = (NearestRoutesViewPager) mapView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The pager does not restore its own page; the highlighted route is restored through the
        // watcher's checkedIndex instead.
        mPager.setSaveEnabled(false);

        InfoBoxView info = (InfoBoxView) mapView.findViewById(R.id.info_box);
        info.setText(getArg(ARG_INFO_TEXT, String.class));

        group = new ViewUtils.ViewsGroup(
                info,
                mapView.findViewById(R.id.loading_box),
                mPager,
                mapView.findViewById(R.id.retry_box)
        );

        // Shows the pager only when bindings still exist, for example when the cover is rebuilt
        // after a search already succeeded.
        group.showById(watcher.isEmpty() ? R.id.info_box : R.id.pager);

        // The location button is shown only if map permissions are already granted; the check is
        // made once, when the cover is built.
        enableLocationButton(mapView, PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false));

        // Swaps the direction of the chosen points
        View box = mapView.findViewById(R.id.mode_switch);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Each case reuses the point already on the map and redraws it with the
                        // opposite role.
                        switch (markers.state()) {
                            // Adding a SINGLE_FROM clears the existing SINGLE_TO, so afterwards
                            // only the new start marker at the same point remains and the search
                            // runs with start set and end null.
                            case Markers.SINGLE_TO:
                                LatLng point = markers.getByStatus(Markers.SINGLE_TO);
                                markers.add(Pair.create(Markers.SINGLE_FROM, drawStartMarker(googleMap, point, "", false)));
                                searchNearestRoutes(point,
                                        null,
                                        getArg(KEY_IS_FOOTER, Boolean.class, false),
                                        hasArg(KEY_EVENT_ID) ? getArg(KEY_EVENT_ID, Integer.class) : null);
                                break;
                            case Markers.SINGLE_FROM:
                                point = markers.getByStatus(Markers.SINGLE_FROM);
                                markers.add(Pair.create(Markers.SINGLE_TO, drawEndMarker(googleMap, point, "", false)));
                                searchNearestRoutes(null,
                                        point,
                                        getArg(KEY_IS_FOOTER, Boolean.class, false),
                                        hasArg(KEY_EVENT_ID) ? getArg(KEY_EVENT_ID, Integer.class) : null);
                                break;

                            // Adding BOTH_FROM at the old end replaces the old BOTH_FROM, then
                            // adding BOTH_TO at the old start replaces the old BOTH_TO; f and t
                            // are read first because both markers are removed during these adds.
                            case Markers.BOTH:
                                LatLng f = markers.getByStatus(Markers.BOTH_FROM);
                                LatLng t = markers.getByStatus(Markers.BOTH_TO);
                                markers.add(Pair.create(Markers.BOTH_FROM, drawStartMarker(googleMap, t, "", false)));
                                markers.add(Pair.create(Markers.BOTH_TO, drawEndMarker(googleMap, f, "", false)));
                                searchNearestRoutes(t,
                                        f,
                                        getArg(KEY_IS_FOOTER, Boolean.class, false),
                                        hasArg(KEY_EVENT_ID) ? getArg(KEY_EVENT_ID, Integer.class) : null);
                                break;
                            // With only one end chosen there is nothing to search, so the lone
                            // point just changes role; markers.clear runs first so the old marker
                            // is removed from the map.
                            case Markers.BOTH_FROM:
                                point = markers.getByStatus(Markers.BOTH_FROM);
                                markers.clear();
                                markers.add(Pair.create(Markers.BOTH_TO, drawEndMarker(googleMap, point, "", false)));
                                break;
                            case Markers.BOTH_TO:
                                point = markers.getByStatus(Markers.BOTH_TO);
                                markers.clear();
                                markers.add(Pair.create(Markers.BOTH_FROM, drawStartMarker(googleMap, point, "", false)));
                                break;
                        }
                    }
                });
            }
        });


        View b = mapView.findViewById(R.id.create_route_btn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the chosen points to route creation as point_a and point_b; a point not
                // yet chosen is passed as null, and with no points the new route screen gets no
                // arguments.
                switch (markers.state()) {
                    case Markers.BOTH_FROM:
                    case Markers.BOTH_TO:
                    case Markers.BOTH:
                        onCreateRoute(FunList.newList(
                                Pair.<String, Object>create("point_a", markers.getByStatus(Markers.BOTH_FROM)),
                                Pair.<String, Object>create("point_b", markers.getByStatus(Markers.BOTH_TO))
                        ));
                        break;
                    case Markers.SINGLE_FROM:
                    case Markers.SINGLE_TO:
                        onCreateRoute(FunList.newList(
                                Pair.<String, Object>create("point_a", markers.getByStatus(Markers.SINGLE_FROM)),
                                Pair.<String, Object>create("point_b", markers.getByStatus(Markers.SINGLE_TO))
                        ));
                        break;
                    default:
                        onCreateRoute(new FunList<Pair<String, Object>>());
                }
            }
        });

        return mapView;
    }

    /**
     * Without permission the button is hidden rather than left inactive.
     */
    private void enableLocationButton(View view, boolean display) {
        ImageButton locationButton = (ImageButton) view.findViewById(R.id.my_location_btn);
        if (display) {
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // getMyLocation is null until the map has a location fix, so taps
                            // before that do nothing; otherwise the camera zooms to level 17 on
                            // the user.
                            if (googleMap.getMyLocation() != null) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()), 17));
                            }
                        }
                    });
                }
            });
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each pair becomes an argument of the new CreateRouteFragment, keyed by the pair's first
     * value.
     */
    protected void onCreateRoute(FunList<Pair<String, Object>> args) {
        final CreateRouteFragment fr = new CreateRouteFragment();
        args.foreach(new Proc1<Pair<String, Object>>() {
            @Override
            public void call(Pair<String, Object> arg) {
                fr.putArg(arg.first, arg.second);
            }
        });

        pushFragment(fr);
    }

    /**
     * googleMap.clear wipes everything drawn on the map, including route lines and pins; the lists
     * are emptied afterwards so they no longer hold those objects.
     */
    protected void onClear() {
        mAdapter.clear();
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
            }
        });
        group.showById(R.id.info_box);
        markers.clear();
        watcher.clear();
    }

    /**
     * Either point may be null, which the single-marker paths rely on to search by one end only.
     */
    protected void searchNearestRoutes(LatLng spoint, LatLng epoint, boolean isFooter, Integer eventId) {

        // Old bindings and pages are removed before the loading box is shown, so stale routes are
        // not drawn or selectable while the request runs.
        watcher.clear();

        mAdapter.clear();
        group.showById(R.id.loading_box);
        // The same cache key is reused for every search, so a new search shares the key of the
        // previous one rather than running alongside it.
        executeOrContinueRequestNoCache(
                new FindNearestRoutesRequest(
                        spoint,
                        epoint,
                        isFooter,
                        null,
                        null, 1, 10, null, eventId
                ),
                getOrCreateCacheKey(CACHE_KEY_SEARCH_NEAREST_ROUTES),
                new FindNearestRoutesListener()
        );
    }


    private static final int CACHE_KEY_SEARCH_NEAREST_ROUTES = 0;

    /**
     * Draws the highlighted route as a white line under a blue one; the z-indexes put both above
     * the unchecked lines at 1. Returns two lines, which RouteMapBinding.checked uses to tell a
     * highlighted route apart.
     */
    private FunList<Polyline> drawCheckedLine(GoogleMap map, LatLng sp, LatLng ep) {
        final Resources rs = getResources();

        int topColor = rs.getColor(R.color.blue);
        float topLineSize = rs.getDimension(R.dimen.map_search_checked_top_line_size);

        int backColor = rs.getColor(android.R.color.white);
        float backLineSize = rs.getDimension(R.dimen.map_search_checked_back_line_size);


        PolylineOptions topLineOpt = new PolylineOptions()
                .add(sp, ep)
                .width(topLineSize)
                .color(topColor)
                .zIndex(103f);


        PolylineOptions backLineOpt = new PolylineOptions()
                .add(sp, ep)
                .width(backLineSize)
                .color(backColor)
                .zIndex(102f);


        final Polyline bl = map.addPolyline(backLineOpt);
        // The back line is added first, but stacking is set by zIndex, not by add order.
        final Polyline tl = map.addPolyline(topLineOpt);

        return FunList.newList(tl, bl);
    }

    /**
     * Returns exactly one line, the count that checked treats as not highlighted.
     */
    private FunList<Polyline> drawUncheckedLine(GoogleMap map, LatLng sp, LatLng ep) {
        final Resources rs = getResources();

        int color = rs.getColor(R.color.map_search_test_color);
        float backLineSize = rs.getDimension(R.dimen.common_line_size);


        PolylineOptions backLineOpt = new PolylineOptions()
                .add(sp, ep)
                .width(backLineSize)
                .color(color)
                .zIndex(1f);


        final Polyline bl = map.addPolyline(backLineOpt);

        return FunList.newList(bl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.map_search_menu, menu);

        // The map search items are inflated before the superclass adds its own items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.ab_clear:
                onClear();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Tagged point list. Its add keeps a fixed shape: either one SINGLE_FROM or SINGLE_TO marker
     * alone, or at most one BOTH_FROM plus at most one BOTH_TO.
     */
    protected static class Markers extends FunList<Pair<Integer, Marker>> {

        public static final int SINGLE_TO = 0;
        public static final int SINGLE_FROM = 1;

        /**
         * BOTH and EMPTY are only returned by state and are never stored as tags.
         */
        public static final int BOTH = 2;
        public static final int BOTH_FROM = 3;
        public static final int BOTH_TO = 4;
        public static final int EMPTY = 5;


        /**
         * Each map marker is removed before the list is emptied, so clearing the list also clears
         * the points from the map.
         */
        @Override
        public void clear() {
            foreach(new Proc1<Pair<Integer, Marker>>() {
                @Override
                public void call(Pair<Integer, Marker> item) {
                    item.second.remove();
                }
            });

            super.clear();
        }

        /**
         * A single marker takes precedence; otherwise the two-point tags are combined, for example
         * BOTH_FROM alone gives BOTH_FROM, both tags give BOTH and none gives EMPTY.
         */
        public int state() {
            if (any(new StatusFun(SINGLE_FROM))) {
                return SINGLE_FROM;
            } else if (any(new StatusFun(SINGLE_TO))) {
                return SINGLE_TO;
            } else {
                boolean hasFrom = any(new StatusFun(BOTH_FROM));
                boolean hasTo = any(new StatusFun(BOTH_TO));
                return hasFrom && hasTo ? BOTH : hasFrom ? BOTH_FROM : hasTo ? BOTH_TO : EMPTY;
            }
        }

        static class StatusFun implements Func1<Pair<Integer, Marker>, Boolean> {
            int mStatus;

            protected StatusFun(int status) {
                mStatus = status;
            }

            @Override
            public Boolean call(Pair<Integer, Marker> integerMarkerPair) {
                // Compares boxed Integer with an int, so the tag is unboxed and compared by value.
                return integerMarkerPair.first == mStatus;
            }
        }

        /**
         * Returns null when no marker has that tag, which the search code passes on as a missing
         * point.
         */
        public LatLng getByStatus(int status) {
            Pair<Integer, Marker> p = first(new StatusFun(status));
            return p != null ? p.second.getPosition() : null;
        }

        /**
         * Used by RouteMapBinding.check to keep the user's own points inside the camera bounds.
         */
        public FunList<LatLng> getPoints() {
            return map(new Func1<Pair<Integer, Marker>, LatLng>() {
                @Override
                public LatLng call(Pair<Integer, Marker> integerMarkerPair) {
                    return integerMarkerPair.second.getPosition();
                }
            });
        }

        @Override
        public boolean add(Pair<Integer, Marker> object) {
            // A single-point marker replaces everything, including any two-point markers.
            if (object.first == SINGLE_FROM || object.first == SINGLE_TO) {
                this.clear();
            } else {
                // The singles are copied into a separate list first so that removing them does not
                // disturb the list being walked.
                FunList<Pair<Integer, Marker>> singles = new FunList<>();
                singles.addAll(filter(new StatusFun(SINGLE_FROM)));
                singles.addAll(filter(new StatusFun(SINGLE_TO)));

                singles.foreach(new Proc1<Pair<Integer, Marker>>() {
                    @Override
                    public void call(Pair<Integer, Marker> item) {
                        item.second.remove();
                        remove(item);
                    }
                });

                // Drops any marker already holding the same tag, so adding BOTH_FROM twice leaves
                // one BOTH_FROM, the newest.
                filter(new StatusFun(object.first)).foreach(new Proc1<Pair<Integer, Marker>>() {
                    @Override
                    public void call(Pair<Integer, Marker> item) {
                        item.second.remove();
                        remove(item);
                    }
                });

            }
            return super.add(object);
        }
    }

    /**
     * Handles search replies; failures also go through the PToastedRequestListener superclass
     * before the retry box is shown.
     */
    private class FindNearestRoutesListener extends PToastedRequestListener<RouteListResponse> {

        protected FindNearestRoutesListener() {
            super(BaseRouteMapSearchFragment.this);
        }

        @Override
        public void onSuccess(final RouteListResponse response) {

            // Bindings are cleared again here in case a reply lands after other results were
            // drawn.
            BaseRouteMapSearchFragment.this.watcher.clear();

            // Routes missing either end are dropped, since the binding reads both locations to
            // draw and would fail on null.
            final FunList<Route> notNullPointsResult = FunList.newList(response).filter(new Func1<Route, Boolean>() {
                @Override
                public Boolean call(Route route) {
                    return route.getStartPoint() != null && route.getEndPoint() != null;
                }
            });

            // The start and end come from the request that produced this reply, so the pages show
            // the points actually searched rather than the current markers.
            FindNearestRoutesRequest rq = ((FindNearestRoutesRequest) response.getRequest());
            mAdapter.refresh(
                    notNullPointsResult,
                    rq.getStartPoint(),
                    rq.getEndPoint());

            // Setting the adapter again makes the pager rebuild its pages for the refreshed data.
            mPager.setAdapter(mAdapter);

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    watcher.addAll(notNullPointsResult.map(new Func1<Route, RouteMapBinding>() {
                        @Override
                        public RouteMapBinding call(Route route) {
                            RouteMapBinding b = new RouteMapBinding(route);
                            b.draw(googleMap);
                            return b;
                        }
                    }));
                    // checkedIndex is 0 after the clear above, so the first route is highlighted
                    // and its page selected.
                    watcher.checkDefault();
                    group.showByView(mPager);
                }
            });
            // Checks the unfiltered reply, so the toast shows only when the server returned no
            // routes at all.
            if (response.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_routes, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(PResponse error) {
            super.onFailure(error);
            group.showById(R.id.retry_box);

            // The retry repeats the failed request's own parameters, not the current markers.
            final FindNearestRoutesRequest rq = (FindNearestRoutesRequest) error.getRequest();
            getView().findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchNearestRoutes(rq.getStartPoint(), rq.getEndPoint(), rq.isFooter(), rq.getEventId());
                }
            });
        }
    }

    /**
     * Ties one route to the two pins and the lines drawn for it; draw must run before check,
     * uncheck, clear or hasMarker, since they read markersList and lines.
     */
    private class RouteMapBinding {
        private Route route;
        private FunList<Marker> markersList;
        private FunList<Polyline> lines;

        public RouteMapBinding(Route r) {
            route = r;
        }

        /**
         * Replaces both pins with new shadow pins rather than changing their icons, swaps the line
         * for the two-line highlight, then fits the camera to the route ends and the user's points
         * with three times the common padding.
         */
        public void check() {

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Marker m1 = markersList.get(0);
                    Marker m2 = markersList.get(1);

                    // The new markers replace the list before the old ones are removed, so
                    // hasMarker matches the new pins on later taps.
                    RouteMapBinding.this.markersList = FunList.newList(
                            drawMarker(googleMap, m1.getPosition(), R.drawable.pin_shadow_blue, m1.getTitle(),
                                    SupportSearchMapFragment.Ancor.CENTER, SupportSearchMapFragment.Ancor.CENTER, false),
                            drawMarker(googleMap, m2.getPosition(), R.drawable.pin_shadow_orange, m2.getTitle(),
                                    SupportSearchMapFragment.Ancor.CENTER, SupportSearchMapFragment.Ancor.CENTER, false)

                    );
                    m1.remove();
                    m2.remove();


                    lines.foreach(new Proc1<Polyline>() {
                        @Override
                        public void call(Polyline a) {
                            a.remove();
                        }
                    });

                    LatLng sp = route.getStartPoint().getLocation();
                    LatLng ep = route.getEndPoint().getLocation();
                    lines = drawCheckedLine(googleMap, sp, ep);

                    FunList<LatLng> points = FunList.newList(sp, ep);
                    points.addAll(markers.getPoints());
                    LatLng sw = GeoPolygon.getSWBorder(points);
                    LatLng ne = GeoPolygon.getNEBorder(points);

                    LatLngBounds b = new LatLngBounds(sw, ne);
                    animateCameraBounds(googleMap, b, getResources().getDimensionPixelSize(R.dimen.common_padding) * 3);
                }
            });
        }

        /**
         * Icons are changed in place, so the markers created by check stay in the list; the old
         * lines are removed at once and the thin line is redrawn when the map is ready.
         */
        public void uncheck() {
            markersList.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transp_blue));
            markersList.get(1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transp_orange));

            lines.foreach(new Proc1<Polyline>() {
                @Override
                public void call(Polyline a) {
                    a.remove();
                }
            });

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    lines = drawUncheckedLine(googleMap, route.getStartPoint().getLocation(), route.getEndPoint().getLocation());
                }
            });

        }

        public void draw(GoogleMap map) {
            lines = drawUncheckedLine(map, route.getStartPoint().getLocation(), route.getEndPoint().getLocation());
            Marker ma = drawMarker(map, route.getStartPoint().getLocation(), R.drawable.pin_transp_blue, "",
                    SupportSearchMapFragment.Ancor.CENTER, SupportSearchMapFragment.Ancor.CENTER, false);
            Marker mb = drawMarker(map, route.getEndPoint().getLocation(), R.drawable.pin_transp_orange, "",
                    SupportSearchMapFragment.Ancor.CENTER, SupportSearchMapFragment.Ancor.CENTER, false);
            markersList = FunList.newList(ma, mb);
        }

        /**
         * Two lines means the checked style from drawCheckedLine; the unchecked style has one.
         */
        public boolean checked() {
            return lines.size() == 2;
        }

        public void clear() {
            markersList.foreach(new Proc1<Marker>() {
                @Override
                public void call(Marker a) {
                    a.remove();
                }
            });

            lines.foreach(new Proc1<Polyline>() {
                @Override
                public void call(Polyline a) {
                    a.remove();
                }
            });
        }

        /**
         * Matches by Marker equality, which lets a tapped map marker be traced back to its route.
         */
        public boolean hasMarker(final Marker in) {
            return markersList.any(new Func1<Marker, Boolean>() {
                @Override
                public Boolean call(Marker marker) {
                    return marker.equals(in);
                }
            });
        }
    }

    /**
     * Keeps the pager page, the map highlight and checkedIndex in step; pager swipes and marker
     * taps both end by checking one binding after unchecking the rest.
     */
    private class MarkersClickWatcher extends FunList<RouteMapBinding> implements ViewPager.OnPageChangeListener, GoogleMap.OnMarkerClickListener {

        /**
         * Index of the highlighted binding; reset to 0 on clear so a new result set starts at the
         * first route.
         */
        private int checkedIndex = 0;

        public MarkersClickWatcher(List<RouteMapBinding> items) {
            super(items);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // get throws if position is outside the bindings, so the pager must not have more
            // pages than the watcher has items.
            uncheckAll();
            get(position).check();
            checkedIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Unchecks all routes even when the tapped marker belongs to none, such as the user's
            // own point.
            uncheckAll();
            RouteMapBinding b = first(new Func1<RouteMapBinding, Boolean>() {
                @Override
                public Boolean call(RouteMapBinding routeMapBinding) {
                    return routeMapBinding.hasMarker(marker);
                }
            });

            if (b != null) {
                b.check();
                checkedIndex = indexOf(b);
                // Moving the pager to the page can also call onPageSelected, which checks the same
                // binding again.
                mPager.setCurrentItem(checkedIndex);
            }

            // Returning true consumes the tap, so the map's default marker handling runs only for
            // markers that belong to no route.
            return b != null;
        }

        private void uncheckAll() {
            // Only checked bindings are unchecked, so unchecked ones are not redrawn.
            filter(new Func1<RouteMapBinding, Boolean>() {
                @Override
                public Boolean call(RouteMapBinding routeMapBinding) {
                    return routeMapBinding.checked();
                }
            }).foreach(new Proc1<RouteMapBinding>() {
                @Override
                public void call(RouteMapBinding a) {
                    a.uncheck();
                }
            });
        }

        @Override
        public void clear() {
            // Each binding's pins and lines are removed from the map before the list is emptied.
            foreach(new Proc1<RouteMapBinding>() {
                @Override
                public void call(RouteMapBinding a) {
                    a.clear();
                }
            });

            checkedIndex = 0;

            super.clear();
        }

        /**
         * Calls onPageSelected directly because setCurrentItem may not report a change when the
         * pager is already on that page.
         */
        public void checkDefault() {
            if (!isEmpty()) {
                mPager.setCurrentItem(checkedIndex);
                onPageSelected(checkedIndex);
            }
        }
    }

    /**
     * Text shown in the info box when no results are displayed.
     */
    public static final String ARG_INFO_TEXT = "info_text";

    /**
     * Boolean argument, default false, that picks the title and is sent with every search.
     */
    public static final String KEY_IS_FOOTER = "is_footer";
}
