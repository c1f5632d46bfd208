/*
 * Shows route nodes on a Google map in one of two modes. With a Route passed under
 * ARG_SINGLE_ROUTE, it draws only that route's two spot markers. Otherwise it loads clustered
 * nodes from the server around the camera. onResume polls until the map exists and, in cluster
 * mode, waits for the service; checkIfBothServiceAndMapReady then runs onServiceAndMapReady once
 * per resume, which restores the camera and either draws the route or sends the first request.
 * Camera moves send further requests, and results are drawn off the UI thread into mMarkers.
 * Marker clicks either zoom into a cluster or select a route for the bottom drawer card.
 */
package com.obsaria.poputchik.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.obsaria.poputchik.BaseProgressFragment;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.map.view.MapDrawer;
import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.profile.profile_v15.RouteCardView;
import com.obsaria.poputchik.profile.profile_v15.RoutesAdapter;
import com.obsaria.poputchik.route.details.RouteDetailsFragmentBase;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.LocationHelper;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the camera, click, marker-click and long-click listener in onGoogleMapReady.
 * It becomes a location client in the service runnable of onResume and a back observer between
 * onResume and onPause.
 */
public class MapFragment_ extends BaseProgressFragment implements LocationHelper.Client, OnBackObserver,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {	

	/**
	 * When this argument holds a Route, the fragment makes no server requests and subscribes to no
	 * location updates. It keeps exactly two markers in mMarkers: index 0 for spot 1 and index 1
	 * for spot 2.
	 */
	public static final String ARG_SINGLE_ROUTE = "singleRoute";

	/**
	 * Values of mCurrentSelectedSpotIndex and of pointType in showPointOnMap; 1 selects the
	 * route's spot 1 and 2 selects spot 2.
	 */
	public static final int SPOT_INDEX_1 = 1;
	public static final int SPOT_INDEX_2 = 2;

	/**
	 * Indexed as [active ? 1 : 0][monster ? 1 : 0] in getMarkerOptsMultiple. The row picks the
	 * plain or highlighted pin, and the column picks the larger pin used for counts above 99.
	 */
	private static final int[][] markerIcons = { { R.drawable.map_pin_big_blue, R.drawable.map_pin_monster_blue },
			{ R.drawable.map_pin_big_red, R.drawable.map_pin_monster_red } };

	/**
	 * Baseline of the count text as a fraction of the pin bitmap height, indexed by monster; for a
	 * 100 px tall normal pin the text baseline sits at 42 px.
	 */
	private static final float[] markerTextPaddings = { 0.42f, 0.45f };

	/**
	 * Text colour of the count, indexed by active in the same way as the row of markerIcons.
	 */
	private static final int[] markerTextColors = { Color.parseColor("#39A2F3"), Color.parseColor("#FF7247") };

	/**
	 * Measured once in onCreate from the route_point_a bitmap; the height sets the edge padding in
	 * fitMapToRoute.
	 */
	private int mMarkerWidth;
	private int mMarkerHeight;

	// Useless zooms are -1.
	public static final int MAX_SERVER_ZOOM = 18;
	/**
	 * Zoom used by setCameraPositionToCurrent when no stored camera position exists.
	 */
	private static final int ZOOM_INITIAL = 5;

	/**
	 * Duration of the camera pan in showPointOnMap.
	 */
	private static final int ZOOM_MY_LOCATION_ANIMATION_MS = 1000;

	/**
	 * HashDb key under which setLastCurrentTime stores the time as decimal milliseconds, read back
	 * by isTimeoutPassed.
	 */
	public static final String CACHE_TIMEOUT_KEY = "cache_timeout_key";
	/**
	 * 15 minutes expressed in milliseconds: 15 * 60 * 1000 = 900000.
	 */
	public static final long CACHE_TIMEOUT_MSEC = 15 * 60 * 1000;

	/**
	 * Guard so that onServiceAndMapReady runs only once per resume; onPause clears it so the next
	 * resume restores the camera and reloads again.
	 */
	private boolean areBothServiceAndMapWasReady;
	private View mView;
	private MapView mMapView;
	private int currentUserId;
	private MapDrawer mMapDrawer;
	public static final int MAP_POPUP_HEIGHT_DP = 164;
	private Route mSingleRoute;

	/**
	 * Node list from the last server response, replaced as a whole by setClusters under
	 * mLockClusters; it stays null until the first response arrives.
	 */
	private List<Node_v15> mClusters = null;
	/**
	 * In cluster mode this holds one marker per node, in the order of mClusters, because
	 * clustersToMarkerOptions and drawAllMarkersByMarkerOptions both keep list order. In
	 * single-route mode it holds two slots: index 0 for spot 1 and index 1 for spot 2.
	 */
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Float.MIN_VALUE is the smallest positive float, so the first onCameraChange counts any
	 * ordinary zoom as changed.
	 */
	private float mZoomLast = Float.MIN_VALUE;

	private int mCurrentSelectedSpotIndex = SPOT_INDEX_1;

	// What route is selected in the view.
	private Route mActiveRoute = null;
	// Active markers (for Active Route).
	private final Marker[] mMarkersActive = new Marker[2];

	/**
	 * Store created in onAttach; it keeps the last CameraPosition_ between visits.
	 */
	private HashDb mHashDb;

	private Activity mActivity;

	/**
	 * The empty arrays serve only as monitors, one for each of mMarkers, mMarkersActive and
	 * mClusters.
	 */
	private Object[] mLockMarkers = new Object[] {};
	private Object[] mLockActiveMarkers = new Object[] {};
	private Object[] mLockClusters = new Object[] {};

	/**
	 * Largest value of Utils.getDistance at which getMarkerByCoordinates still accepts the nearest
	 * marker.
	 */
	private static final double DISTANCE_BOUND = 0.01;
	private LatLngBounds mLastCameraBounds = initLastCameraBoundsByZero();
	/**
	 * Whether the previous onCameraChange saw a zoom of 3 or less; used to skip repeat requests
	 * while the map stays zoomed out.
	 */
	private boolean mIsLastZoomTooSmalle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called, and the refresh action behind
		// onActionItemClick would not appear.
		setHasOptionsMenu(true);
		currentUserId = ((PoputchikApp) getActivity().getApplication()).getCurrentUserId();
		// Measure the route point bitmap to know the marker size.
		Bitmap markerBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.route_point_a))
				.getBitmap();
		mMarkerWidth = markerBitmap.getWidth();
		mMarkerHeight = markerBitmap.getHeight();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here, before onCreateView, because prepareMapDrawer builds its RoutesAdapter with
		// mActivity.
		this.mActivity = activity;
		mHashDb = new HashDb(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.screen_map_layout, null);
		mMapView = (MapView) mView.findViewById(R.id.screen_map_layout_map_view);
		if (mMapView != null) {
			// A MapView must receive the host's lifecycle calls; onCreate, onResume, onPause,
			// onSaveInstanceState, onDestroy and onLowMemory below each forward to it.
			mMapView.onCreate(savedInstanceState);
		}
		Bundle args = getArguments();
		if (args != null) {
			// Read before prepareMapDrawer and onResume, which both branch on mSingleRoute.
			mSingleRoute = args.getParcelable(ARG_SINGLE_ROUTE);
		}
		prepareMapDrawer(mView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		debug.log("onStart()");
		getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_map, Integer.MIN_VALUE, true, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Starts polling for the map; setup finishes later, in onGoogleMapReady.
		getGoogleMapView();
		// The drawer starts visible only in single-route mode, where the card already has a route
		// to show.
		setDrawerVisibility(mSingleRoute != null);
		if (mSingleRoute == null) {
			// In cluster mode the readiness check needs the service. It is repeated from this
			// runnable because the service may arrive after the map; whichever of the two is ready
			// last triggers onServiceAndMapReady.
			loadServiceTask(new Runnable() {
				@Override
				public void run() {
					subscribe(getFragmentTag());
					getBaseActivity().subscribeToLocationUpdates(MapFragment_.this, getFragmentTag());
					checkIfBothServiceAndMapReady();
				}
			});
		} else {
			checkIfBothServiceAndMapReady();
		}
		getController().addOnBackObserver(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		// Cleared so that the next resume runs onServiceAndMapReady again.
		areBothServiceAndMapWasReady = false;
		if (mSingleRoute == null) {
			unsubscribe(getFragmentTag());
			getBaseActivity().unsubscribeToLocationUpdates(getFragmentTag());
		}
		getController().removeOnBackObserver(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	private Route getActiveRoute() {
		return mActiveRoute;
	}

	protected void setActiveRoute(Route r) {
		mActiveRoute = r;
	}

	/**
	 * Pans the camera to spot 1 or spot 2 of the route. In single-route mode it also redraws both
	 * markers so the chosen spot is red and the other is plain; for pointType 2, the B marker
	 * turns red and the A marker turns plain.
	 */
	protected void showPointOnMap(Route route, int pointType) {
		if (route != null) {
			GoogleMap gm = getGoogleMap();
			if (gm != null) {
				LatLng latLng = null;
				if (pointType == SPOT_INDEX_1) {
					latLng = new LatLng(route.getSpot1Latitude(), route.getSpot1Longitude());
					if (mSingleRoute != null) {
						markSingleRouteSpotMarker(true, true);
						markSingleRouteSpotMarker(false, false);
					}
				} else if (pointType == SPOT_INDEX_2) {
					latLng = new LatLng(route.getSpot2Latitude(), route.getSpot2Longitude());
					if (mSingleRoute != null) {
						markSingleRouteSpotMarker(false, true);
						markSingleRouteSpotMarker(true, false);
					}
				}
				gm.animateCamera(CameraUpdateFactory.newLatLng(latLng), ZOOM_MY_LOCATION_ANIMATION_MS, null);
			}
		}
	}

	/**
	 * MapView.getMap returns null until the map is ready, so this re-posts itself every 20 ms on a
	 * Handler of the calling thread. It calls onGoogleMapReady on the first poll that finds a map.
	 */
	private void getGoogleMapView() {
		if ((mMapView == null) || (mMapView.getMap() == null)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getGoogleMapView();
				}
			}, 20);
		} else {
			onGoogleMapReady();
		}
	}

	private void mapInitForce() {
		try {
			// Initializes the Maps factories, such as BitmapDescriptorFactory and
			// CameraUpdateFactory, before markers and camera updates are built. A missing Play
			// Services exception is swallowed here.
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			// Ignored.
		}
	}

	/**
	 * Turns off the compass, tilt and my-location button and registers this fragment for camera,
	 * click, marker and long-click events. onGoogleMapAvailable then turns the my-location button
	 * back on.
	 */
	private void onGoogleMapReady() {
		GoogleMap map = getGoogleMap();
		mapInitForce();
		UiSettings uis = getGoogleMap().getUiSettings();
		uis.setZoomControlsEnabled(true);
		uis.setCompassEnabled(false);
		uis.setMyLocationButtonEnabled(false);
		uis.setTiltGesturesEnabled(false);
		map.setOnCameraChangeListener(this);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnMapLongClickListener(this);
		onGoogleMapAvailable();
	}// onGoogleMapReady

	/**
	 * Synchronized because it is reached both from the service runnable and from the map-ready
	 * path. It fires when it has not yet run, a map exists, and there is either a single route or
	 * a service.
	 */
	private synchronized void checkIfBothServiceAndMapReady() {
		if ((areBothServiceAndMapWasReady == false)
				&& ((mSingleRoute != null) || (getService() != null))
				&& (getGoogleMap() != null)) {

			areBothServiceAndMapWasReady = true;
			onServiceAndMapReady();
		}
	}

	/**
	 * Method to be called when Map and Service are both ready.
	 */
	private void onServiceAndMapReady() {
		debug.log("onServiceAndMapReady");
		// Moves the camera first, either to the stored position or to the last location, so that
		// the region and range computed below start from there.
		obtainPosition();
		if (mSingleRoute != null) {
			setActiveRoute(mSingleRoute);
			drawSingleRouteMarkers();
			fitMapToRoute();
		} else {
			final Context context = getActivity();
			if (context != null) {
				// Disables the refresh menu item until the response has been drawn or has failed
				// in mClient.
				startTransaction();
				final LatLngBounds latLngBoundsExtraRegion = computeGoogleMapExtraRegion();
				setLastGoogleMapExtraRegion(latLngBoundsExtraRegion);
				// Range in metres from the camera target to the south-west corner of the extended
				// region; it becomes the request's range parameter.
				final int distance = getDistanceBetweenCenterAndCorner(latLngBoundsExtraRegion);
				runCmdGetNearestPoints(distance);
			}
		}
	}

	/**
	 * Uses the service's last known coordinates at ZOOM_INITIAL; it does nothing when either the
	 * map or the service is missing.
	 */
	private void setCameraPositionToCurrent() {
		if ((getGoogleMap() != null) && (getService() != null)) {
			final double latitude = getService().getLocationHelper().getLastLat();
			final double longitude = getService().getLocationHelper().getLastLng();
			final LatLng pos = new LatLng(latitude, longitude);
			getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, ZOOM_INITIAL));
		}
	}

	private void setCameraPositionBy(CameraPosition_ cp) {
		final GoogleMap gm = getGoogleMap();
		if ((cp != null && gm != null)) {
			gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cp.latitude, cp.longitude), cp.zoom));
		}
	}

	/**
	 * Called on every camera change in cluster mode, so the next visit reopens at the last viewed
	 * place and zoom.
	 */
	private void storeCameraPosition(CameraPosition position) {
		if (Utils.isTrue(mActivity != null, position != null)) {
			final CameraPosition_ cp_ = new CameraPosition_();
			cp_.latitude = position.target.latitude;
			cp_.longitude = position.target.longitude;
			cp_.zoom = position.zoom;
			mHashDb.put(cp_);
		}
	}

	private CameraPosition_ restoreCameraPosition() {
		final CameraPosition_ cp_ = mHashDb.get(CameraPosition_.class);
		return cp_;
	}

	/**
	 * 
	 * @return true when a stored camera position was restored.
	 */
	private boolean obtainPosition() {
		final CameraPosition_ cp_ = restoreCameraPosition();
		boolean result;
		if (cp_ != null) {
			setCameraPositionBy(cp_);
			result = true;
		} else {
			setCameraPositionToCurrent();
			result = false;
		}
		return result;
	}

	/**
	 * newLatLngBounds with padding needs the map view to be laid out, so the fit waits for the
	 * next global layout and unregisters itself first to run only once. It reads mMarkers 0 and 1,
	 * filled by drawSingleRouteMarkers. With a 64 px marker the padding is 64 * 3 / 2 = 96 px.
	 */
	private void fitMapToRoute() {
		mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				final GoogleMap gm = getGoogleMap();
				if (gm != null) {
					final LatLngBounds.Builder builder = new LatLngBounds.Builder();
					builder.include(mMarkers.get(0).getPosition());
					builder.include(mMarkers.get(1).getPosition());
					final LatLngBounds bounds = builder.build();
					gm.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mMarkerHeight * 3 / 2));
				}
			}
		});
	}

	/**
	 * Returns null both before the view exists and while the map is not yet ready.
	 */
	public GoogleMap getGoogleMap() {
		return mMapView == null ? null : mMapView.getMap();
	}

	/**
	 * Called from onGoogleMapReady() once the map is available.
	 */
	public void onGoogleMapAvailable() {
		// Rechecks readiness now that the map exists, then shows the my-location layer and its
		// button.
		checkIfBothServiceAndMapReady();
		getGoogleMap().setMyLocationEnabled(true);
		getGoogleMap().getUiSettings().setMyLocationButtonEnabled(true);
	}

	@Override
	public void onMapClick(LatLng point) {
		dropActiveRoute();
	}

	/**
	 * In single-route mode the route stays active, and only its markers turn plain and the drawer
	 * hides. In cluster mode the spot index resets to 1, the route is cleared, the drawer hides
	 * and all plain markers are shown again.
	 */
	private void dropActiveRoute() {
		if (mSingleRoute != null) {
			markSingleRouteSpotMarker(true, false);
			markSingleRouteSpotMarker(false, false);
			setDrawerVisibility(false);
		} else {
			setCurrentSelectedSpotIndexToDefault();
			setActiveRoute(null);
			setDrawerVisibility(false);
			drawAllMarkersAsUnfocused();
		}
	}

	/**
	 * Returning true consumes the click, so the map skips its default marker behaviour. The route
	 * is selected only when the cluster zoom did not take the click.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		final GoogleMap gm = getGoogleMap();
		boolean zoomed = zoomDeeperIntoCluster(marker, gm);
		if (!zoomed) {
			handleOnMarkerClick(marker);
		}
		return true;
	}

	/**
	 * Conditions to be tested are marked with 'IF' capital letter at begining of line. Results are indented.
	 * 
	 * @param marker
	 * @param gm
	 * @return true when the click was consumed (e.g. the camera zoomed into the cluster).
	 */
	public boolean zoomDeeperIntoCluster(Marker marker, final GoogleMap gm) {
		boolean result = true;
		if (mSingleRoute != null) {
			result = false;
		} else {
			if (gm != null) {
				// The camera zoom is converted to the server's level before it is compared with
				// MAX_SERVER_ZOOM and with the node's next useful zoom.
				final int zoom = RestCommandGetNearestNodes.androidZoomToServerZoom(getZoom());
				final Node_v15 c = getClusterByCoords(marker.getPosition().latitude, marker.getPosition().longitude);
				// No cluster under the marker: consume the click
				if (c == null) {
					return true;
				}
				// IF 'server' zoom are on local maximum
				boolean isLastLevel = zoom >= MAX_SERVER_ZOOM ? true : false;
				// IF it is a route
				boolean isRoute = c.getRoute() != null ? true : false;
				int nextUsefulZoom = c.getNextUsefulZoom();
				// IF nextUsefulZoom value is invalid OR already passed then we stop at this zoom
				boolean nextUsefulZoomInvalid = (nextUsefulZoom == zoom || nextUsefulZoom == -1) ? true : false;
				// IF it is cluster and it has more than one point
				boolean isManyPoints = c.getPointCount() > 1 ? true : false;
				// THEN stop zoom on routes
				if (isRoute) {
					result = false;
				} else
				// IF climb to local maximum of zoom AND c has more than one point – we must stop climbing
				if (isLastLevel && isManyPoints) {
					result = false;
				} else
				// IF it is not a local maximum AND are many Points
				if (!isLastLevel && isManyPoints) {
					// IF nextUsefulZoomInvalid == true
					if (nextUsefulZoomInvalid) { // then stop zoom.
						result = false;
					} else {
						// IF nextUsefulZoomValid, then :
						// make zoom deeper
						final float newZoom = (float) nextUsefulZoom;
						// Animation Time proportianal to number of zoom levels crossed.
						int animationDuration = 300 * Math.abs(nextUsefulZoom - zoom);
						animationDuration = animationDuration > 0 ? animationDuration : 300;
						gm.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), newZoom), animationDuration, null);
						// return true after animateCamera
						result = true;
					}
				} else
				// IF it is 'server' zoom is on maximum and there is really one point
				if (isLastLevel && !isManyPoints) {
					// stop zoom
					result = false;
				} else
				// IF it not last level and way not many points
				if (!isLastLevel && !isManyPoints) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;

	}

	/**
	 * Requests new nodes from the server when the zoom changed or the viewport left the last loaded region.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		// Single-route mode never reloads on camera moves.
		if (mSingleRoute == null) {
			final float zoom = position.zoom;
			final float zoomLast = mZoomLast;
			mZoomLast = zoom;
			final boolean zoomChanged = zoom != zoomLast;
			// Saved before any early exit, so even a pan that sends no request is remembered.
			storeCameraPosition(position);
			final boolean isViewPortInsideLastBounds = isViewPortInsideLastBounds();
			final boolean isZoomTooSmall = isZoomTooSmallForExtraRegion();
			// While the zoom stays at or below 3 without changing, panning sends no new request;
			// the last request already used the fixed range 20000000.
			final boolean isZoomNotChangedFromLastTimeAndItTooSmall = (zoomChanged == false && isZoomTooSmall == true
																			   && mIsLastZoomTooSmalle == true) ? true
							: false;
			mIsLastZoomTooSmalle = isZoomTooSmall;
			if ((zoomChanged || !isViewPortInsideLastBounds) && (!isZoomNotChangedFromLastTimeAndItTooSmall)) {
				// The new extended region is stored before the request is sent, so later moves
				// that stay inside it send nothing.
				final LatLngBounds latLngBoundsExtraRegion = computeGoogleMapExtraRegion();
				setLastGoogleMapExtraRegion(latLngBoundsExtraRegion);
				final int distance = isZoomTooSmall ? 20000000
						: getDistanceBetweenCenterAndCorner(latLngBoundsExtraRegion);

				// Disables the refresh item until the drawing or the error path calls
				// finishTransaction.
				startTransaction();
				runCmdGetNearestPoints(distance);
			}
		}
	}

	/**
	 * True only when both visible corners lie strictly inside the last extended region. The
	 * initial and reset regions are single points at (0, 0), so any viewport tests as outside them
	 * and a reload follows.
	 */
	private boolean isViewPortInsideLastBounds() {
		final GoogleMap gm = getGoogleMap();
		boolean result = false;
		if (gm != null) {
			final LatLngBounds visibleRegion = getGoogleMapVisibleRegion();
			final LatLngBounds extraRegion = getLastGoogleMapExtraRegion();
			final double latSouthWest = extraRegion.southwest.latitude;
			final double lngSouthWest = extraRegion.southwest.longitude;
			final double latNorthEast = extraRegion.northeast.latitude;
			final double lngNorthEast = extraRegion.northeast.longitude;
			result = true & intersects(latSouthWest, lngSouthWest, latNorthEast, lngNorthEast, visibleRegion.southwest.latitude,
					visibleRegion.southwest.longitude)
					& intersects(latSouthWest, lngSouthWest, latNorthEast, lngNorthEast, visibleRegion.northeast.latitude,
							visibleRegion.northeast.longitude);
		}
		return result;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		dropActiveRoute();
	}

	/**
	 * Location updates do not move the camera; the last location is read from the service only in
	 * setCameraPositionToCurrent.
	 */
	@Override
	public void onLocationChanged(double lat, double lng) {
	}

	// METHODS REGARDING MAP DRAWER

	private void prepareMapDrawer(View view) {
		ListView listView = (ListView) view.findViewById(R.id.route_list);
		listView.setAdapter(new RoutesAdapter(mActivity));
		mMapDrawer = (MapDrawer) view.findViewById(R.id.drawer);
		mMapDrawer.setDisableDrag(true);
		RouteCardView routeCardView = (RouteCardView) mMapDrawer.getHandle();
		routeCardView.setPointSwitchingEnabled(true);
		routeCardView.setBackgroundColor(0xffffffff);
		routeCardView.setHeaderAndLine1AndLine2Padding(16, 16);
		routeCardView.setOnRouteCardViewPointListener(new RouteCardView.OnRouteCardViewPointListener() {
			@Override
			public void OnClickRouteCardViewPoint(RouteCardView.WhichPoint point) {
				switch (point) {
					case POINT_1:
						// The literals 1 and 2 match SPOT_INDEX_1 and SPOT_INDEX_2.
						setCurrentSelectedSpotIndex(1);
						showPointOnMap(getActiveRoute(), 1);
						mMapDrawer.setVisibility(View.VISIBLE);
						break;
					case POINT_2:
						setCurrentSelectedSpotIndex(2);
						showPointOnMap(getActiveRoute(), 2);
						mMapDrawer.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		routeCardView.setOnRouteCardClickListener(new RouteCardView.OnRouteCardViewClickListener() {
			@Override
			public void onClickRouteDetailed(final Route route) {
				if (mSingleRoute != null) {
					getController().popFragment();
				} else {
					final Route currentRoute = getActiveRoute();
					if (currentRoute != null) {
						// When this call returns true the details screen is not opened.
						final boolean showDialogDoYouWantRegister = UserUtils.showDialogDoYouWantRegister(getBaseActivity()); 
						if (!showDialogDoYouWantRegister) {
							final int currentUserId = ((PoputchikApp) getActivity().getApplication()).getCurrentUserId();
							// The first argument is true when the route belongs to the current
							// user.
							final RouteDetailsFragmentBase frag = RouteDetailsFragmentBase.newInstance(currentUserId == currentRoute.getUserId(), currentRoute,
									currentUserId, -1);
							((ISliding) getController()).pushFragment(frag, false);
						}
					}
				}
			}

		});
	}

	/**
	 * Boxed so that it can be null when there is no map; the value is also sent as the request's
	 * level parameter.
	 */
	private Float getZoom() {
		final GoogleMap gm = getGoogleMap();
		final Float result = gm != null ? gm.getCameraPosition().zoom : null;
		return result;
	}

	// /////////////
	// PRIMITIVE FUNCTIONS USED TO MAKE CALCULATIONS:
	// /////////////

	/**
	 * returns the cluster to which a given marker belongs
	 * 
	 * @param m
	 * @return
	 */
	protected Node_v15 getClusterByMarker(Marker m) {
		final double lat = m.getPosition().latitude;
		final double lng = m.getPosition().longitude;
		final Node_v15 c = getClusterByCoords(lat, lng);
		return c;
	}

	/**
	 * Returns the first node whose box strictly contains the point. Entries [0] and [2] of
	 * getLocation_5XY act as opposite corners, with [i][0] the longitude and [i][1] the latitude.
	 * A point on a box edge matches no node; with no match it logs and returns null.
	 */
	private Node_v15 getClusterByCoords(double lat, double lng) {
		Node_v15 result = null;
		synchronized (mLockClusters) {
			for (Node_v15 node : mClusters) {
				final double[][] location = node.getLocation_5XY();
				final boolean intersects = intersects(location[0][1], location[0][0], location[2][1], location[2][0], lat,
						lng);
				if (intersects) {
					result = node;
					return result;
				}
			}
		}
		debug.log("Marker not found");
		return result;
	}

	/**
	 * Strict test on raw degrees with no wrap-around: a box whose south-west longitude is greater
	 * than its north-east longitude matches no point.
	 */
	private boolean intersects(double latSouthWest, double lngSouthWest, double latNorthEast, double lngNorthEast,
							   double latTarget, double lngTarget) {
		final boolean result = latTarget > latSouthWest && lngTarget > lngSouthWest && latTarget < latNorthEast
				&& lngTarget < lngNorthEast;
		return result;
	}

	/**
	 * Makes the route of the clicked marker active and shows its closest spot.
	 */
	protected void handleOnMarkerClick(Marker marker) {
		Route route = null;
		if (mSingleRoute != null) {
			route = mSingleRoute;
			setActiveRoute(route);
		} else {
			final Node_v15 c = getClusterByMarker(marker);
			route = c.getRoute();
			setActiveRoute(route);
			drawClickedMarkersByActiveRoute();
		}
		redrawBottomPanelByRoute(marker.getPosition());
		if (route != null) {
			int pointType = SPOT_INDEX_1;
			final LatLng src = marker.getPosition();
			final LatLng spt1 = new LatLng(route.getSpot1Latitude(), route.getSpot1Longitude());
			final LatLng spt2 = new LatLng(route.getSpot2Latitude(), route.getSpot2Longitude());
			
			final LatLng[] points = { spt1, spt2 };
			// Utils.getCloserPoint gives the index of the spot nearer to the marker; index 0 means
			// spot 1.
			final int pIndex = Utils.getCloserPoint(src, points);
			pointType = pIndex != 0 ? SPOT_INDEX_2 : SPOT_INDEX_1;
				
			showPointOnMap(route, pointType);
		}
	}

	/**
	 * Picks the spot of the active route nearest to the position, shows the route on the card with
	 * that spot selected, and opens the drawer. It does nothing when no route is active.
	 */
	protected void redrawBottomPanelByRoute(LatLng position) {
		final Route activeRoute = getActiveRoute();
		if (activeRoute != null) {
			final LatLng markerLatLng = position;
			final LatLng spot1LatLng = new LatLng(activeRoute.getSpot1Latitude(), activeRoute.getSpot1Longitude());
			final LatLng spot2LatLng = new LatLng(activeRoute.getSpot2Latitude(), activeRoute.getSpot2Longitude());
			final LatLng[] points = { spot1LatLng, spot2LatLng };
			final int pIndex = Utils.getCloserPoint(markerLatLng, points);
			setCurrentSelectedSpotIndex(pIndex == 0 ? 1 : 2);
			final RouteCardView routeCardView = (RouteCardView) mMapDrawer.getHandle();
			routeCardView.setRoute(activeRoute);
			routeCardView.setPoint(getCurrentSelectedSpotIndex() == SPOT_INDEX_1 ? RouteCardView.WhichPoint.POINT_1 : RouteCardView.WhichPoint.POINT_2);
			setDrawerVisibility(true);
		}
	}

	/**
	 * Adds bottom map padding of MAP_POPUP_HEIGHT_DP, converted by Utils.dpToPixel, while the
	 * drawer shows, so map controls and camera targets stay clear of it.
	 */
	private void setDrawerVisibility(final boolean visible) {
		mMapDrawer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (getGoogleMap() != null && mActivity!=null) {
			getGoogleMap().setPadding(0, 0, 0, visible ? Utils.dpToPixel(MAP_POPUP_HEIGHT_DP, mActivity) : 0);
		}
	}

	private void onResponseGetNearestNodes(final ResponseGetNearestNodes responseGetNearestNodes) {
		if (responseGetNearestNodes != null) {
			handleNodesAsynchronously(responseGetNearestNodes);
		}
	}

	/**
	 * getNodes runs on a background thread, and prepareClustersForMap runs in onPostExecute on the
	 * UI thread.
	 */
	private void handleNodesAsynchronously(final ResponseGetNearestNodes responseGetNearestNodes) {
		new AsyncTask<Void, Void, List<Node_v15>>() {

			@Override
			protected List<Node_v15> doInBackground(Void... params) {
				final List<Node_v15> list = responseGetNearestNodes.getNodes();
				return list;
			}

			@Override
			protected void onPostExecute(List<Node_v15> list) {
				prepareClustersForMap(list);
			}

		}.execute();
	}

	private void prepareClustersForMap(List<Node_v15> list) {
		// Clusters are replaced before drawing, so click lookups by coordinates match the markers
		// about to be drawn.
		setClusters(list);
		drawPinsByClusters();
	}

	private List<Node_v15> getClusters() {
		synchronized (mLockClusters) {
			return mClusters;
		}
	}

	private void setClusters(final List<Node_v15> list) {
		synchronized (mLockClusters) {
			mClusters = list;
		}
	}

	/**
	 * Clears old markers on the UI thread and builds the pin bitmaps in the background. It clears
	 * again just before adding, so markers added by an overlapping run in the meantime are removed
	 * too. With no clusters or no map it only logs.
	 */
	private void drawPinsByClusters() {
		final List<Node_v15> clusters = getClusters();
		final GoogleMap gm = getGoogleMap();
		if (clusters == null || gm == null) {
			debug.log(String.format("clusters==null:%b,gm==null:%b", clusters == null, gm == null));
		} else {
			new AsyncTask<Void, Void, List<MarkerOptions>>() {
				@Override
				protected void onPreExecute() {
					clearMapFromOldMarkers();
				}

				@Override
				protected List<MarkerOptions> doInBackground(Void... params) {
					// getMarkerOpts reads resources, which needs the fragment attached; a detached
					// fragment gets an empty list instead.
					return isAdded() ? clustersToMarkerOptions(clusters) : new LinkedList<MarkerOptions>();
				}

				@Override
				protected void onPostExecute(List<MarkerOptions> markerOptionList) {
					if (markerOptionList != null) {
						clearMapFromOldMarkers();
						List<Marker> listOfMarker = drawAllMarkersByMarkerOptions(markerOptionList);
						addReferenceToListOfMarker(listOfMarker);
						// The active route is re-highlighted on the new markers before the refresh
						// item is enabled again.
						onDrawPinsByClustersComplete();
						finishTransaction();
					}
				}
			}.execute();
		}
	}

	/**
	 * Fresh markers are all plain, so the selected route is drawn red again and the card is
	 * refilled, using the spot nearest the camera target.
	 */
	private void onDrawPinsByClustersComplete() {
		final Route route = getActiveRoute();
		final GoogleMap gm = getGoogleMap();
		if (route != null && gm != null) {
			redrawBottomPanelByRoute(gm.getCameraPosition().target);
			drawClickedMarkersByActiveRoute();
		}
	}

	/**
	 * The two null placeholders let markSingleRouteSpotMarker replace slots 0 and 1 by index; the
	 * selected spot is drawn red.
	 */
	private void drawSingleRouteMarkers() {
		if (isAdded()) {
			mMarkers.add(null);
			mMarkers.add(null);
			markSingleRouteSpotMarker(true, getCurrentSelectedSpotIndex() == SPOT_INDEX_1);
			markSingleRouteSpotMarker(false, getCurrentSelectedSpotIndex() == SPOT_INDEX_2);
			if (getGoogleMap() != null) {
				redrawBottomPanelByRoute(mMarkers.get(getCurrentSelectedSpotIndex() == SPOT_INDEX_1 ? 0 : 1).getPosition());
			}
		}
	}

	/**
	 * Removes each marker from the map and forgets them all under mLockMarkers.
	 */
	private void clearMapFromOldMarkers() {
		synchronized (mLockMarkers) {
			for (Marker m : mMarkers) {
				m.remove();
			}
			mMarkers.clear();
		}
	}

	private void addReferenceToListOfMarker(List<Marker> markers) {
		synchronized (mLockMarkers) {
			mMarkers.addAll(markers);
		}
	}

	/**
	 * Keeps the order of the node list, which mMarkers relies on.
	 */
	private List<MarkerOptions> clustersToMarkerOptions(final List<Node_v15> listOfClusters) {
		final List<MarkerOptions> lmo = new LinkedList<MarkerOptions>();
		for (Node_v15 cluster : listOfClusters) {
			lmo.add(getMarkerOpts(cluster, false));
		}
		return lmo;
	}

	/**
	 * Adds every option to the map in list order; it returns an empty list when there is no map.
	 */
	private List<Marker> drawAllMarkersByMarkerOptions(final List<MarkerOptions> markerOptionList) {
		debug.log("drawAllMarkersByMarkerOptions");
		final GoogleMap gm = getGoogleMap();
		List<Marker> mlist = new LinkedList<Marker>();
		if (Utils.isTrue(gm != null, mlist != null)) {
			for (final MarkerOptions mo : markerOptionList) {
				mlist.add(gm.addMarker(mo));
			}
		}
		return mlist;
	}

	/**
	 * Method returns marker options for one and more points cluster.
	 * 
	 * @param cluster
	 * @return
	 */
	private MarkerOptions getMarkerOpts(final Node_v15 cluster, final boolean active) {
		if (cluster == null) {
			new MarkerOptions().position(new LatLng(0.0d, 0.0d));
		}
		// A count above 1 gets a pin with the number drawn on it, and a count of 1 or less gets
		// the plain single pin. A detached fragment gets an icon-less option at (0, 0), since
		// resources are not available.
		final int count = cluster.getPointCount();
		MarkerOptions mo;
		if (!isAdded()) {
			mo = new MarkerOptions().position(new LatLng(0.0d, 0.0d));
		} else if (count > 1) {
			mo = getMarkerOptsMultiple(cluster, active);
		} else {
			mo = getMarkerOptsSingle(cluster, active);
		}
		return mo;
	}

	/**
	 * Counts of 100 and above use the larger pin and its own text position.
	 */
	private static final boolean isMonster(int count) {
		return count > 99;
	}

	/**
	 * Returns a short string representation of count.
	 * 
	 * @param count
	 * @return
	 */
	private static String getCountTitle(final int count) {
		return count >= 1000000 ? String.format(Locale.US, "%.1fM", 1.00f * count / 1000000) : count >= 1000 ? String.format(
								   Locale.US, "%dK", count / 1000) : Integer.toString(count);
	}

	/**
	 * Draws the count onto a copy of the pin bitmap. decodeResource may return an immutable
	 * bitmap, and Canvas needs a mutable one, hence the ARGB_8888 copy named immutB. The text is
	 * centred horizontally; for 250 points the larger pin is used and the baseline sits at 0.45 of
	 * its height.
	 */
	private MarkerOptions getMarkerOptsMultiple(Node_v15 cluster, final boolean active) {
		final int count = cluster.getPointCount();
		// getCenterXY holds longitude at [0] and latitude at [1].
		double lat = cluster.getCenterXY()[1];
		double lng = cluster.getCenterXY()[0];

		boolean monster = isMonster(count);
		Bitmap mutB = BitmapFactory.decodeResource(getResources(), markerIcons[active ? 1 : 0][monster ? 1 : 0]);
		Bitmap immutB = mutB.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(immutB);

		Paint pnt = new Paint();
		pnt.setColor(markerTextColors[active ? 1 : 0]);
		// 12 dp text, for example 24 px at 320 dpi.
		pnt.setTextSize(convertDpToPixel(12, mActivity));
		pnt.setTextAlign(Paint.Align.CENTER);
		pnt.setAntiAlias(true);

		String countTitle = getCountTitle(count);

		canvas.drawText(countTitle, 0.5f * canvas.getWidth(), markerTextPaddings[monster ? 1 : 0] * canvas.getHeight(), pnt);
		final Bitmap bm = immutB;

		MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(bm));
		return mo;
	}

	/**
	 * A single point gets the one-point pin, red when active and blue otherwise.
	 */
	private MarkerOptions getMarkerOptsSingle(Node_v15 cluster, final boolean active) {
		double lat = cluster.getCenterXY()[1];
		double lng = cluster.getCenterXY()[0];

		MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.fromResource(!active ? R.drawable.map_pin_one_blue : R.drawable.map_pin_one_red));
		return mo;
	}

	/**
	 * 
	 * @param start
	 *            point A or B
	 * @param active
	 *            is drawing active.
	 * @return
	 */
	private MarkerOptions getMarkerOptionsForSingleRoute(boolean start, final boolean active) {
		final double lat = start ? mSingleRoute.getSpot1Latitude() : mSingleRoute.getSpot2Latitude();
		final double lon = start ? mSingleRoute.getSpot1Longitude() : mSingleRoute.getSpot2Longitude();
		final MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lon)).icon(
				BitmapDescriptorFactory.fromResource(start ? (active ? R.drawable.route_point_a_red : R.drawable.route_point_a) : (active ? R.drawable.route_point_b_red
						: R.drawable.route_point_b)));
		return mo;
	}

	// ///////////////
	// /////////////// ================ MARKER HANDLING FUNCITONS
	// ///////////////

	private void markSingleRouteSpotMarker(boolean start, final boolean active) {
		final GoogleMap gm = getGoogleMap();
		if (mActivity != null && gm != null && isAdded()) {
			final int index = start ? 0 : 1;
			final Marker m = mMarkers.get(index);
			if (m != null) {
				m.setVisible(false);
				m.remove();
			}
			mMarkers.remove(index);
			mMarkers.add(index, gm.addMarker(getMarkerOptionsForSingleRoute(start, active)));
		}
	}

	/**
	 * Highlights(makes red) route markers.
	 */
	protected void drawClickedMarkersByActiveRoute() {
		final GoogleMap gm = getGoogleMap();
		if (mActivity != null && gm != null) {
			final Route route = getActiveRoute();
			if (route != null) {
				// Clear old markers
				drawAllMarkersAsUnfocused();
				Node_v15 c1 = getClusterByCoords(route.getSpot1Latitude(), route.getSpot1Longitude());
				Node_v15 c2 = getClusterByCoords(route.getSpot2Latitude(), route.getSpot2Longitude());

				debug.log(String.format("c1==null:%b", c1 == null));
				debug.log(String.format("c2==null:%b", c2 == null));

				if (c1 != null) {
					// Hide the plain marker under the highlighted one
					Marker m1 = getMarkerByCoordinates(c1.getCenterXY()[1], c1.getCenterXY()[0]);
					if (m1 != null) {
						m1.setVisible(false);
					}
					synchronized (mLockActiveMarkers) {
						if (isAdded()) {
							// getMarkerOpts needs resources, so nothing is added once the fragment
							// is detached.
							mMarkersActive[0] = gm.addMarker(getMarkerOpts(c1, true));
						}
					}
				}
				if (c2 != null) {
					// Hide the plain marker under the highlighted one
					Marker m2 = getMarkerByCoordinates(c2.getCenterXY()[1], c2.getCenterXY()[0]);
					if (m2 != null) {
						m2.setVisible(false);
					}
					synchronized (mLockActiveMarkers) {
						if (isAdded()) {
							mMarkersActive[1] = gm.addMarker(getMarkerOpts(c2, true));
						}
					}
				}
			}
		}
	}

	/**
	 * Shows every plain marker again and removes both red copies, setting their slots to null so
	 * the removal is not repeated.
	 */
	private void drawAllMarkersAsUnfocused() {
		synchronized (mLockMarkers) {
			for (Marker m : mMarkers) {
				m.setVisible(true);
			}
		}

		synchronized (mLockActiveMarkers) {
			for (int index = 0; index < 2; index++) {
				if (mMarkersActive[index] != null) {
					mMarkersActive[index].remove();
					mMarkersActive[index] = null;
				}
			}
		}
	}

	/**
	 * This function returns a marker near the coordinates supplied to it.<br>
	 * The distance to target must be less than DISTANCE_BOUND.
	 * 
	 * @param lat <br>
	 *            target latitude
	 * @param lng <br>
	 *            target longitude
	 * @return Marker nearest target.
	 */
	private Marker getMarkerByCoordinates(double lat, double lng) {
		Marker m = null;
		double distance = Double.MAX_VALUE;
		synchronized (mLockMarkers) {
			for (Marker mm : mMarkers) {
				final double d = Utils.getDistance(mm.getPosition(), new LatLng(lat, lng));
				if (d < distance) {
					m = mm;
					distance = d;
				}
			}
		}
		if (isDistanceTooBig(distance)) {
			// This means we have too big distance between target and found nearest marker.
			m = null;
		}
		return m;
	}

	private boolean isDistanceTooBig(double distance) {
		return distance > DISTANCE_BOUND;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu in single-route mode, so the refresh action is available only in cluster mode.
		if (mSingleRoute == null) {
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	protected void onActionItemClick() {
		if (isTransaction() == false) {
			startTransaction();
			final LatLngBounds latLngBoundsExtraRegion = computeGoogleMapExtraRegion();
			setLastGoogleMapExtraRegion(latLngBoundsExtraRegion);
			final boolean isZoomTooSmall = isZoomTooSmallForExtraRegion();
			final int distance = !isZoomTooSmall ? getDistanceBetweenCenterAndCorner(latLngBoundsExtraRegion)
					: 20000000;
			runCmdGetNearestPoints(distance);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		final boolean isDrawerVisible = mMapDrawer.getVisibility() == View.VISIBLE;
		final boolean menuNotShowing = !getController().isMenuShowing();
		if (isDrawerVisible && menuNotShowing) {
			dropActiveRoute();
			result = true;
		}
		return result;
	}

	/**
	 * Stored in HashDb and looked up by its class in restoreCameraPosition.
	 */
	private static class CameraPosition_ {
		public float zoom;
		public double longitude;
		public double latitude;
	}

	// METHODS REGARDING SPOT DRAWING:

	private int getCurrentSelectedSpotIndex() {
		return mCurrentSelectedSpotIndex;
	}

	private void setCurrentSelectedSpotIndex(int mCurrentSelectedSpotIndex) {
		this.mCurrentSelectedSpotIndex = mCurrentSelectedSpotIndex;
	}

	private void setCurrentSelectedSpotIndexToDefault() {
		setCurrentSelectedSpotIndex(SPOT_INDEX_1);
	}

	private DisplayMetrics mDisplayMetrics = null;

	/**
	 * Caches the metrics of the first context passed in and reuses them afterwards.
	 */
	private DisplayMetrics getDisplayMetricsLazy(Context context) {
		if (mDisplayMetrics == null) {
			Resources resources = context.getResources();
			mDisplayMetrics = resources.getDisplayMetrics();
		}
		return mDisplayMetrics;
	}

	/**
	 * Converts dp (device independent pixels) to pixels using the screen density.
	 */
	public int convertDpToPixel(int dp, Context context) {
		// densityDpi / 160 is the scale factor and the result is truncated: 12 dp at 240 dpi gives
		// 18 px.
		int result = (int) ((dp) * (getDisplayMetricsLazy(context).densityDpi / 160f));
		return result;
	}

	/**
	 * True when no time is stored, or when the stored time is more than 15 minutes away from now
	 * in either direction. Long.parseLong throws when the stored text is not a number.
	 */
	private boolean isTimeoutPassed(final Context context) {
		boolean result = true;
		Utils.notNullObject(context);
		String cacheTimeoutKey = HashDb.get(context, CACHE_TIMEOUT_KEY);

		if (cacheTimeoutKey != null) {
			final long lastTime = Long.parseLong(cacheTimeoutKey);
			result = Math.abs(System.currentTimeMillis() - lastTime) > CACHE_TIMEOUT_MSEC ? true : false;
		}

		return result;
	}

	private void setLastCurrentTime(final Context context) {
		HashDb.put(context, CACHE_TIMEOUT_KEY, Long.toString(System.currentTimeMillis()));
	}

	// TRANSACTION PATTERN:

	private Object[] mLockTransaction = new Object[] {};
	/**
	 * True from startTransaction until the nodes are drawn or mClient sees an error;
	 * onActionItemClick checks it.
	 */
	private boolean mTransaction = false;

	/**
	 * Starts server command.
	 */
	private void startTransaction() {
		// The menu item is disabled under the same lock that sets the flag, so the flag and the
		// item change together.
		synchronized (mLockTransaction) {
			mTransaction = true;
			onTransactionStarted();
		}
	}

	/**
	 * Finishes server command.
	 */
	private void finishTransaction() {
		synchronized (mLockTransaction) {
			mTransaction = false;
			onTransactionFinished();
		}
	}

	private boolean isTransaction() {
		synchronized (mLockTransaction) {
			return mTransaction;
		}
	}

	private void onTransactionStarted() {
		enableMenuItem(false);
	}

	private void onTransactionFinished() {
		enableMenuItem(true);
	}

	/**
	 * A single point at (0, 0); the strict check in isViewPortInsideLastBounds finds no viewport
	 * inside it.
	 */
	private LatLngBounds initLastCameraBoundsByZero() {
		return new LatLngBounds(new LatLng(0.0d, 0.0d), new LatLng(0.0d, 0.0d));
	}

	private LatLngBounds getGoogleMapVisibleRegion() {
		final GoogleMap gm = getGoogleMap();
		return gm != null ? gm.getProjection().getVisibleRegion().latLngBounds : null;
	}

	/**
	 * Starts as a single point at (0, 0), so the first camera change reloads.
	 */
	private LatLngBounds mGoogleMapExtraRegion = new LatLngBounds.Builder().include(new LatLng(0.0d, 0.0d))
			.include(new LatLng(0.0d, 0.0d)).build();

	/**
	 * Synchronized on the fragment itself, the same monitor as checkIfBothServiceAndMapReady.
	 */
	private synchronized LatLngBounds getLastGoogleMapExtraRegion() {
		return mGoogleMapExtraRegion;
	}

	private synchronized void setLastGoogleMapExtraRegion(LatLngBounds bounds) {
		mGoogleMapExtraRegion = bounds;
	}

	/**
	 * Visible region extended by its own width and height on every side.
	 */
	private LatLngBounds computeGoogleMapExtraRegion() {
		final LatLngBounds llb = getGoogleMapVisibleRegion();
		LatLngBounds bounds;
		if (llb != null) {
			final LatLng ne = llb.northeast;
			final LatLng sw = llb.southwest;
			final double width = Math.abs(ne.longitude - sw.longitude);
			final double height = Math.abs(ne.latitude - sw.latitude);
			final int factor = 1;
			final double newSwLat = sw.latitude - factor * height;
			final double newSwLng = sw.longitude - factor * width;
			final double newNeLat = ne.latitude + factor * height;
			final double newNeLng = ne.longitude + factor * width;
			final LatLng newSW = new LatLng(newSwLat, newSwLng);
			final LatLng newNE = new LatLng(newNeLat, newNeLng);
			bounds = new LatLngBounds.Builder().include(newNE).include(newSW).build();
			debug.log(String.format("getGoogleMapExtraRegion(%s):%s", llb.toString(), bounds.toString()));
			debug.log(String.format("getGoogleMapExtraRegion():w=%f, h=%f", width, height));
		} else {
			bounds = null;
		}
		return bounds;
	}

	/**
	 * Sends a GET with level set to the camera zoom, range in metres, x set to the target
	 * longitude and y set to its latitude. The result is delivered to mClient. Nothing is sent
	 * when the map or the activity is missing.
	 */
	private void runCmdGetNearestPoints(int distance) {
		final GoogleMap gm = getGoogleMap();
		if (gm != null && mActivity != null) {
			final RestOptions.Builder builder = new RestOptions.Builder();
			final Utils.Touple2<String, Integer> hostPort = HostPortManager.INSTANCE.getHostAndPort(mActivity);
			builder.api(hostPort.first).path(RestCommandGetNearestNodes.PATH).param("level", getZoom())
					.param("range", distance).param("x", gm.getCameraPosition().target.longitude)
					.param("y", gm.getCameraPosition().target.latitude).method(RestOptions.Method.GET)
					.port(hostPort.second);
			final RestOptions options = builder.build();
			debug.log(options.toString());
			addTask(mClient, getFragmentTag(), RestCommandGetNearestNodes.class, options, ResponseGetNearestNodes.class);
		}
	}

	/**
	 * Metres from the camera target to the south-west corner, truncated to int; 0 when there is no
	 * map or no bounds.
	 */
	private int getDistanceBetweenCenterAndCorner(LatLngBounds bounds) {
		final GoogleMap gm = getGoogleMap();
		int result;
		if (gm != null && bounds != null) {
			final LatLng target = gm.getCameraPosition().target;
			final float[] distance = new float[1];
			Location.distanceBetween(target.latitude, target.longitude, bounds.southwest.latitude,
					bounds.southwest.longitude, distance);
			result = (int) distance[0];
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * At zoom 3 or less the callers send the fixed range 20000000 instead of the corner distance.
	 */
	private boolean isZoomTooSmallForExtraRegion() {
		final Float zoom = getZoom();
		return zoom != null && zoom <= 3.0f;
	}

	/**
	 * When handleError returns false, the nodes go on to be drawn, and the drawing calls
	 * finishTransaction. Otherwise the extended region is reset to the single point so the next
	 * camera move retries, and the transaction ends at once so the menu item works again.
	 */
	private SuperCommand.Client mClient = new SuperCommand.Client() {
		@Override
		public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
			final ServerSuperCommand ssc = (ServerSuperCommand) sc;
			if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
				final BaseResponse baseResponse = ssc.getBaseResponse();
				if (sc instanceof RestCommandGetNearestNodes) {
					final RestCommandGetNearestNodes castedSuperCommand = (RestCommandGetNearestNodes) sc;
					final BaseResponse br = castedSuperCommand.getBaseResponse();
					final ResponseGetNearestNodes response = (ResponseGetNearestNodes) br;
					debug.log(response.getNodes().toString());
					onResponseGetNearestNodes(response);
				}
			} else {
				if (sc instanceof RestCommandGetNearestNodes) {
					setLastGoogleMapExtraRegion(initLastCameraBoundsByZero());
					finishTransaction();
				}
			}
		}
	};
}
