/*
 * Overlays a Google map with a place-search child fragment and a subclass-supplied cover view,
 * moves the camera to search results, and keeps the last camera position in session preferences.
 * onCreateView stacks the search holder and the cover in a RelativeLayout over the map, installs
 * the search fragment, and pads the map's top edge once that fragment is laid out. onStart
 * configures the map asynchronously, stores it in a static field shared by every instance,
 * restores the saved camera or the last known fix, and persists each camera change. Request and
 * cache-key calls go to a PFragmentApiHelper whose lifecycle is driven from onCreate, onStart,
 * onStop and onSaveInstanceState, and the protected helpers at the end draw markers and lines for
 * subclasses.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.ui.ITrackedScreen;
import com.obsaria.poputchik.ui.PFragmentApiHelper;
import com.obsaria.poputchik.ui.PFragmentUtils;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.obsaria.poputchik.utils.TrackUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Abstract: subclasses supply getCover and, because the class declares LocationListener without
 * implementing it, the location callbacks too.
 */
public abstract class SupportSearchMapFragment extends SupportMapFragment
        implements GooglePlacesSearchFragment.OnSearchResultChangeListener, ITrackedScreen, LocationListener {

    /**
     * Marker anchor fractions: CENTER is 0.5, LEFT and TOP are 0, RIGHT and BOTTOM are 1, so
     * LEFT/TOP and RIGHT/BOTTOM give the same numbers and only their meaning differs.
     */
    public enum Ancor {
        CENTER {
            @Override
            public float getVal() {
                return 0.5f;
            }
        }, LEFT {
            @Override
            public float getVal() {
                return 0;
            }
        }, RIGHT {
            @Override
            public float getVal() {
                return 1;
            }
        }, TOP {
            @Override
            public float getVal() {
                return 0;
            }
        }, BOTTOM {
            @Override
            public float getVal() {
                return 1;
            }
        };

        public abstract float getVal();
    }

    /**
     * Static, so it holds the map of whichever instance most recently got onMapReady, and it stays
     * null until the first one does.
     */
    private static GoogleMap map;
    protected GooglePlacesSearchFragment searchFragment;

    /**
     * Called once per onCreateView with the container's context; the result must not be null,
     * because an id and layout params are set on it right away.
     */
    protected abstract View getCover(Context context);

    //processing callback instump objects to bundle and retreeving it fm bundle
    public static void putObjectToArgs(Bundle bundle, String key, Object obj) {
        PFragmentUtils.putObjectToArgs(bundle, key, obj);
    }

    public static <T> T getObjectFromArgs(Bundle bundle, String key, Class<T> clazz) {
        return PFragmentUtils.getObjectFromArgs(bundle, key, clazz);
    }

    private PFragmentApiHelper mApiHelper = new PFragmentApiHelper();

    /**
     * Returning false leaves the camera where the map starts instead of restoring the saved
     * position or the current fix.
     */
    protected boolean isAutoPositioningEnabled() {
        return true;
    }

    /**
     * Can return null before any map is ready, so callers must check.
     */
    public static GoogleMap getFragmentMap() {
        // TODO processin the case when map is null
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mApiHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper reports busy changes through this listener, which routes them to the
        // overridable onBusy.
        mApiHelper.onStart(getActivity(), new PFragmentApiHelper.OnBusyListener() {
            @Override
            public void onBusy(boolean busy) {
                SupportSearchMapFragment.this.onBusy(busy);
            }
        });
        getMapAsync(new OnMapReadyCallback() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onMapReady(GoogleMap map) {
                SupportSearchMapFragment.map = map;
                // The my-location layer is turned on only when PermissionHelper reports the map
                // permissions as granted; otherwise the map shows no own-position dot.
                if (PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false)) {
                    map.setMyLocationEnabled(true);
                }
                // The built-in my-location button, zoom controls and toolbar are hidden; all
                // gestures and the compass stay on.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);
                if (isAutoPositioningEnabled()) {
                    animateToPreviousPositionOrCurrentLocation(map);
                }
                // Each camera move overwrites and saves the stored target and zoom, so the next
                // onMapReady in any instance starts from the place the user left.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        PSessionInfo.getInstance().setCameraPositionInfo(new CameraPositionInfo(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
                        PSessionInfo.getInstance().save(PPreferences.getInstance());
                    }
                });
            }
        });
        TrackUtils.trackScreen(this, getTrackedScreenName(), getContext());
    }

    /**
     * Prefers the saved camera; otherwise uses the last fix of the best enabled provider at zoom
     * 17. With no provider, no permission or no fix, the camera is left as it is.
     */
    protected void animateToPreviousPositionOrCurrentLocation(GoogleMap map) {
        CameraPositionInfo info = PSessionInfo.getInstance().getCameraPositionInfo();
        if (info != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(info.getLocation(), info.getZoom()));
        } else {
            LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria crit = new Criteria();
            // An empty Criteria with enabledOnly true picks any enabled provider, and
            // getBestProvider returns null when none is enabled.
            String provider = locManager.getBestProvider(crit, true);
            if (provider != null && PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false)) {
                Location location = locManager.getLastKnownLocation(provider);
                if (location != null)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
            }
        }
    }

    /**
     * Default is a no-op; subclasses that show progress override it.
     */
    protected void onBusy(boolean busy) {
        //do nothing, it will be overridden by those classes that will need it
    }

    @Override
    public void onStop() {
        mApiHelper.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        mApiHelper.onSaveInstanceState(out);
        super.onSaveInstanceState(out);
    }

    public boolean isBusy() {
        return mApiHelper.isBusy();
    }

    /**
     * Cache keys are kept per index by the helper, so a request started under a key can be resumed
     * with continueRequest after the fragment is recreated.
     */
    public String getOrCreateCacheKey(int index) {
        return mApiHelper.getOrCreateCacheKey(index);
    }

    public void resetCacheKey(int index) {
        mApiHelper.resetCacheKey(index);
    }

    public boolean cacheKeyExists(int index) {
        return mApiHelper.cacheKeyExists(index);
    }

    public String clearCacheKey(int index) {
        return mApiHelper.clearCacheKey(index);
    }

    /**
     * Same as executeOrContinueRequest but passed to the helper's no-cache path.
     */
    public <RESULT extends PResponse> void executeOrContinueRequestNoCache(PRequestBase<RESULT> request, String cacheKey, PRequestListener<RESULT> listener) {
        mApiHelper.executeOrContinueRequestNoCache(request, cacheKey, listener);
    }

    public <RESULT extends PResponse> void executeOrContinueRequest(PRequestBase<RESULT> request, String cacheKey, PRequestListener<RESULT> listener) {
        mApiHelper.executeOrContinueRequest(request, cacheKey, listener);
    }

    public <RESULT extends PResponse> void continueRequest(Class<RESULT> clazz, String cacheKey, PRequestListener<RESULT> listener) {
        mApiHelper.continueRequest(clazz, cacheKey, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast is required because the search frame is added as a child; it only works while
        // SupportMapFragment's view is a ViewGroup.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        final Resources rs = getResources();
        final RelativeLayout searchFrame = new RelativeLayout(getActivity());
        final RelativeLayout.LayoutParams searchFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchFrame.setLayoutParams(searchFrameParams);

        // The id lets the child-fragment transaction find this holder and lets the cover be placed
        // BELOW it.
        LinearLayout placeSearchHolder = new LinearLayout(getActivity());
        placeSearchHolder.setId(R.id.map_search_place_holder);
        RelativeLayout.LayoutParams placeSearchHolderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        placeSearchHolderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        placeSearchHolder.setLayoutParams(placeSearchHolderParams);
        searchFrame.addView(placeSearchHolder);
        // Padding goes on the left, top and right only, so the search view sits flush against the
        // cover beneath it.
        placeSearchHolder.setPadding(rs.getDimensionPixelSize(R.dimen.common_padding), rs.getDimensionPixelSize(R.dimen.common_padding), rs.getDimensionPixelSize(R.dimen.common_padding), 0);

        // container must be non-null here, because its context is read directly.
        View cover = getCover(container.getContext());
        cover.setId(R.id.map_search_cover);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.BELOW, R.id.map_search_place_holder);
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cover.setLayoutParams(coverParams);
        searchFrame.addView(cover);

        // Added last, so the search frame is drawn above the map tiles.
        view.addView(searchFrame);

        // Without a "mode" argument the search fragment is created with mode 2.
        searchFragment = GooglePlacesSearchFragment.newInstance(getArg("mode", Integer.class, Integer.valueOf(2)).intValue());
        searchFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.map_search_place_holder, searchFragment).commit();

        // The search fragment's view exists only after the commit runs and a layout pass
        // completes, so this listener waits for a nonzero bottom edge, then unregisters itself and
        // pads the map's top by that amount. Example: holder top padding 16 px plus a search view
        // 120 px tall gives a bottom of 136, so map controls and the camera centre move down 136
        // px.
        searchFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                View placeSearchFragmentView = searchFragment.getView();
                if (placeSearchFragmentView != null) {
                    final int padding = placeSearchFragmentView.getBottom();
                    if (padding != 0) {
                        ViewTreeObserver vto = searchFrame.getViewTreeObserver();
                        // Removing a listener from an observer that is no longer alive throws
                        // IllegalStateException, hence the check.
                        if (vto.isAlive()) {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                        getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                googleMap.setPadding(0, padding, 0, 0);
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the search fragment, and super is not called.
        searchFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSearchResultChanged(final LatLng loc, final LatLngBounds bounds) {
        if (loc != null)
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (bounds != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    } else
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
                }
            });
    }


    @Override
    public void onDestroyView() {
        // Any exception here, such as the IllegalStateException a commit throws after state is
        // saved, is swallowed so super.onDestroyView still runs.
        try {
            getChildFragmentManager().beginTransaction().remove(searchFragment).commit();
        } catch (Exception e) {
            //do nothing
        }
        super.onDestroyView();
    }

    // SUPPORT METHODS FOR ARGUMENTS MANIPULATION
    public SupportSearchMapFragment putArg(String key, Object arg) {
        // PFragmentUtils.putArg receives the current arguments, which may be null; returning this
        // allows chained putArg calls before the fragment is attached.
        setArguments(PFragmentUtils.putArg(getArguments(), key, arg));
        return this;
    }

    public boolean hasArg(String key) {
        // False when no arguments were ever set.
        return getArguments() != null && getArguments().containsKey(key);
    }

    public <T> T getArg(String key, Class<T> clazz) {
        return getArg(key, clazz, null);
    }

    public Object getArg(String key) {
        return (getArguments() != null) ? getArguments().get(key) : null;
    }

    public <T> T getArg(String key, Class<T> clazz, T defVal) {
        // defVal is returned when there is no arguments bundle; otherwise the lookup and the
        // default are handled by PFragmentUtils.
        return (getArguments() != null) ? PFragmentUtils.getObjectFromArgs(getArguments(), key, clazz, defVal) : defVal;
    }

    /**
     * ver is passed as the anchor's horizontal fraction and hor as the vertical one; with CENTER
     * and BOTTOM the anchor is (0.5, 1), the bottom-centre tip of the icon. The title is set only
     * when name is non-null.
     */
    protected Marker drawMarker(GoogleMap map, LatLng point, int markerRsId, String name, Ancor ver, Ancor hor, boolean dragable) {
        final MarkerOptions opt = new MarkerOptions().
                position(point).anchor(ver.getVal(), hor.getVal()).
                icon(BitmapDescriptorFactory.fromResource(markerRsId)).
                draggable(dragable);
        if (name != null)
            opt.title(name);
        return map.addMarker(opt);
    }

    protected Marker drawStartMarker(GoogleMap map, LatLng point, String name, boolean dragable) {
        // Start and end markers differ only in icon, pin_a versus pin_b.
        return drawMarker(map, point, R.drawable.pin_a, name, Ancor.CENTER, Ancor.BOTTOM, dragable);
    }

    protected Marker drawEndMarker(GoogleMap map, LatLng point, String name, boolean dragable) {
        return drawMarker(map, point, R.drawable.pin_b, name, Ancor.CENTER, Ancor.BOTTOM, dragable);
    }

    //vMapWidth and vMapHeight can be 0. In this case computation os sizes will be made in do base of default sised
    protected void animateCameraBounds(GoogleMap map, LatLng ln1, LatLng ln2, int vMapHeight, int vMapWidth) {

        // vMapHeight comes before vMapWidth in the parameters. A zero size falls back to the
        // screen, with the action bar height taken off the height. Example: a 1080x1920 screen, an
        // action bar of 168 px and a common_padding of 16 px give w 1080, h 1752 and padding 32.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not define actionBarSize, the bar height stays 0 and the full screen
        // height is used.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        final Resources rs = getResources();
        final int padding = rs.getDimensionPixelSize(R.dimen.common_padding) * 2;
        DisplayMetrics dm = rs.getDisplayMetrics();
        int w = (vMapWidth == 0) ? dm.widthPixels : vMapWidth;
        int h = (vMapHeight == 0) ? (dm.heightPixels - actionBarHeight) : vMapHeight;

        // ln1 is used as the south-west corner and ln2 as the north-east corner; LatLngBounds
        // rejects a ln1 latitude greater than ln2's.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(ln1, ln2), w, h, padding));
    }

    protected void animateCameraBounds(GoogleMap map, LatLngBounds bounds, int padding) {
        // Fits the bounds to the map view's own size, with the caller's padding in pixels.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Draws the segment twice: a white line at z-index 3 with a map_area_border_color line at
     * z-index 4 on top of it. Both are returned, back line first, so the caller can remove or
     * update the pair together.
     */
    protected FunList<Polyline> drawLine(GoogleMap aRoadMap, LatLng sp, LatLng ep) {
        final Resources rs = getResources();
        int backColor = rs.getColor(android.R.color.white);
        int dashColor = rs.getColor(R.color.map_area_border_color);
        float backLineSize = rs.getDimension(R.dimen.map_back_line_size);
        float dashLineSize = rs.getDimension(R.dimen.map_dash_line_size);
        final PolylineOptions backLineOpt = new PolylineOptions().add(sp, ep).width(backLineSize).color(backColor).zIndex(3);
        final PolylineOptions dashLineOpt = new PolylineOptions().add(sp, ep).width(dashLineSize).color(dashColor).zIndex(4);
        final Polyline backLine = aRoadMap.addPolyline(backLineOpt);
        final Polyline dashLine = aRoadMap.addPolyline(dashLineOpt);
        return FunList.newList(backLine, dashLine);
    }
}
