/*
 * Drives a map search for a trip between two points picked by long presses, in driver or passenger
 * mode. Each screen state is a ViewStackItem on a ViewStack: long presses, the retry button and
 * the back key push or pop items, and onPushPop redraws the top one through drawState. Pushing an
 * IN_PROGRESS item goes with a FindDirectionByPointsCommand task, and onResult swaps that item for
 * a result, create-route or retry state. The camera position is saved on every move and restored
 * on resume, and the map padding follows the measured search box and informer panels.
 */
package com.obsaria.poputchik.map3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.direction.DirectionByPointsResponse;
import com.obsaria.poputchik.api.direction.FindDirectionByPointsCommand;
import com.obsaria.poputchik.api.route.poligons.GeoPolygon;
import com.obsaria.poputchik.api.route.poligons.MultiGeoPolygon;
import com.obsaria.poputchik.ui.map.CameraPositionInfo;
import com.obsaria.poputchik.db.CameraPositionInfoDAO_16;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Area_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Proc;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardFragment;
import com.obsaria.poputchik.map2.DirectionListFragment;
import com.obsaria.poputchik.map3.ViewStack.State;
import com.obsaria.poputchik.map3.ViewStack.ViewStackItem;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.view.DirectionListItemView;
import com.obsaria.poputchik.ui.views.InfoBoxView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapSearchFragment extends BaseMapFragment
        implements GoogleMap.OnMapLongClickListener,
                   SuperCommand.Client,
                   ViewTreeObserver.OnGlobalLayoutListener,
                   OnBackObserver,
                   ViewStack.ViewStackListener {

	/**
	 * Argument key for the driver flag that newInstance stores and onCreate reads back into
	 * mIsDriverMode.
	 */
	private static final String KEY_SHOW_DRIVERS = "drivers";

	public static MapSearchFragment newInstance(boolean isDriver) {
		MapSearchFragment fragment = new MapSearchFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_SHOW_DRIVERS, isDriver);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Bottom panels of the screen. drawState shows one of them together with mInfoBox and
     * mDirectionView and hides the rest.
     */
    private View mSearchBoxArea, mInformerArea, mLoadingBox, mCreateRouteBox, mRetryArea;
	private MapView mMapView;
	/**
	 * Set in onGlobalLayout. A value of zero means not measured yet, and updateMapPadding waits
	 * until both are non-zero.
	 */
	private int mMapTopPadding;
	private int mMapBottomPadding;
	private boolean mIsDriverMode;
	/**
	 * The top item decides which panel, markers and polygons are shown. It is seeded with
	 * CHOSE_START_POINT, and onBackPressed never pops below that first item.
	 */
	private ViewStack mViewStack;


    private GooglePlacesSearchFragment mGooglePlacesSearchFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mIsDriverMode = getArguments().getBoolean(KEY_SHOW_DRIVERS);
		}
		// The stack is built only when this instance has none, so a second onCreate on the same
		// instance keeps the user's progress.
		if (mViewStack == null) {
			mViewStack = new ViewStack();
			mViewStack.push(new ViewStackItem(State.CHOSE_START_POINT));
			mViewStack.setListener(this);
		}

		// The action bar title depends on the mode: the drivers search title when mIsDriverMode is
		// true, the footers search title otherwise.
		getBaseActivity().prepareActionBar(getController(), true,
				mIsDriverMode
				?R.string.ab_drivers_search
				:R.string.ab_footers_search,
				Integer.MIN_VALUE, true, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		getController().addOnBackObserver(this);
		mMapView.onResume();
		// Paired with unsubscribe in onPause, so task results are delivered to this tag only while
		// the fragment is resumed.
		subscribe(getFragmentTag());
		ViewStackItem viewItem = mViewStack.peek();
		// Rebuilds the panels and markers for the current top item without animating the camera.
		drawState(getGMap(), viewItem, false);
		// A search that was still pending when the fragment paused is sent again, because its
		// result may have been missed while unsubscribed.
		if (viewItem.state == State.IN_PROGRESS) {
			makeAsyncSearchAreaRequest(viewItem.fPoint, viewItem.tPoint, mIsDriverMode);
		}

		GoogleMap map = getGMap();
		// A camera position saved by the camera listener wins. The device's last known location at
		// zoom 17 is used only when nothing was saved.
		CameraPositionInfo cameraPositionInfo = CameraPositionInfoDAO_16.getInfo();
		if (cameraPositionInfo != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPositionInfo.getLocation(), cameraPositionInfo.getZoom()));
		} else {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// With enabledOnly set to true, getBestProvider returns null when no provider is
			// enabled, and then the camera is left where it is.
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					getGMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_map_search, container, false);
		mMapView = (MapView) rootView.findViewById(R.id.vMap);
		if (mMapView != null) {
			mMapView.onCreate(savedInstanceState);
			// Map settings and listeners are attached only when the maps initializer reports
			// success.
			if (MapsInitializer.initialize(getActivity()) == ConnectionResult.SUCCESS) {
				GoogleMap map = mMapView.getMap();
				map.setMyLocationEnabled(true);
				UiSettings settings = map.getUiSettings();
				settings.setMyLocationButtonEnabled(true);
				settings.setZoomControlsEnabled(true);
				settings.setAllGesturesEnabled(true);
				settings.setCompassEnabled(true);
				map.setOnMapLongClickListener(this);
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Every camera move is persisted, so onResume reopens the map at the last
                        // viewed place and zoom.
                        CameraPositionInfoDAO_16.putInfo(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
                    }
                });
			}
		}
		mDirectionView = (DirectionListItemView) rootView.findViewById(R.id.search_result);
		mInfoBox = (InfoBoxView) rootView.findViewById(R.id.info_box);
		mLoadingBox = rootView.findViewById(R.id.loading_box);
		mCreateRouteBox = rootView.findViewById(R.id.create_route_box);
		mInformerArea = rootView.findViewById(R.id.search_info_area);
		mSearchBoxArea = rootView.findViewById(R.id.flSearchContainer);
		mRetryArea = rootView.findViewById(R.id.retry_box);
		rootView.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swaps the RETRY item for an IN_PROGRESS item with the same points before sending
				// the same search again.
				ViewStackItem viewItem = mViewStack.pop();
				mViewStack.push(new ViewStackItem(viewItem.fPoint, viewItem.tPoint, State.IN_PROGRESS));
				makeAsyncSearchAreaRequest(viewItem.fPoint, viewItem.tPoint, mIsDriverMode);
			}
		});
		rootView.findViewById(R.id.create_route_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				ViewStackItem viewItem = mViewStack.peek();
				// Only the points that are set are passed on, so the route screen gets pointA,
				// pointB, both or neither.
				if (viewItem.fPoint != null) args.putParcelable("pointA", viewItem.fPoint);
				if (viewItem.tPoint != null) args.putParcelable("pointB", viewItem.tPoint);
				getController().onClickRoute(args);
			}
		});
		mDirectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewStackItem viewItem = mViewStack.peek();
				// Nothing happens when the top item carries no direction.
				if (viewItem.direction != null)
					((ISliding) getController()).pushFragment(DirectionCardFragment.newInstance(viewItem.direction, mIsDriverMode), false);
			}
		});

        mGooglePlacesSearchFragment = new GooglePlacesSearchFragment();
        // The places search box lives as a child fragment inside the search container, and
        // onDestroyView removes it again.
        getChildFragmentManager().beginTransaction().add(R.id.flSearchContainer, mGooglePlacesSearchFragment).commit();
        mGooglePlacesSearchFragment.setListener(new GooglePlacesSearchFragment.OnSearchResultChangeListener() {
            @Override
            public void onSearchResultChanges(LatLng loc, LatLngBounds bounds) {
                // A result with bounds is framed by animateCamera. A bare point is centred at zoom
                // 17.
                if (bounds != null) {
                    animateCamera(bounds.southwest, bounds.northeast);
                } else {
                    getGMap().animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
                }
            }
        });
		// The map padding depends on both panels, so a layout pass of either one recomputes it.
		mSearchBoxArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mInformerArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
		return rootView;
	}

	@Override
	public void onGlobalLayout() {
		mMapTopPadding = mSearchBoxArea.getBottom();
		// Bottom padding is the part of the map covered by the informer. For example, a map bottom
		// of 1200 px and an informer top of 1000 px give a bottom padding of 200 px.
		mMapBottomPadding = mMapView.getBottom() - mInformerArea.getTop();
		updateMapPadding();
	}

	@Override
	public void onPause() {
		super.onPause();
		getController().removeOnBackObserver(this);
		unsubscribe(getFragmentTag());
		// The layout listeners are added again only in onCreateView, not in onResume.
		mInformerArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		mSearchBoxArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	private void updateMapPadding() {
		if (mMapTopPadding != 0 && mMapBottomPadding != 0) {
			getGMap().setPadding(0, mMapTopPadding, 0, mMapBottomPadding);
		}
	}

	@Override
	protected MapView getMapView() {
		return mMapView;
	}

	protected GoogleMap getGMap() {
		return mMapView.getMap();
	}

	@Override
	public void onMapLongClick(final LatLng point) {

		// The top item's state chooses the action. The first press sets point A, the second sets
		// point B and starts the search, and later presses open the edit menu.
		final ViewStackItem viewItem = mViewStack.peek();
		switch (viewItem.state) {
			case CHOSE_START_POINT:
				mViewStack.push(new ViewStackItem(point, null, State.CHOSE_END_POINT));
				break;
			case CHOSE_END_POINT:
				mViewStack.push(new ViewStackItem(viewItem.fPoint, point, State.IN_PROGRESS));
				makeAsyncSearchAreaRequest(viewItem.fPoint, point, mIsDriverMode);
				break;
			case IN_PROGRESS:
				// Presses are ignored while a search is running, so only one request is in flight
				// at a time.
				Toast.makeText(getActivity(), "Пожалуйста, дождитесь окончания загрузки", Toast.LENGTH_SHORT).show();
				break;
			default:
				String[] items;
				// Index 3 of the dialog exists only for states other than SHOW_DIRECTION,
				// SHOW_NEAREST_DIRECTION and RETRY, and the switch on which relies on that order of items.
				switch (viewItem.state) {
					case SHOW_DIRECTION:
					case SHOW_NEAREST_DIRECTION:
					case RETRY:
						items = new String[]{getString(R.string.start_point), getString(R.string.end_point), getString(R.string.reverse)};
						break;
					default:
						items = new String[]{getString(R.string.start_point), getString(R.string.end_point), getString(R.string.reverse), getString(R.string.routes_show_nearest)};
						break;
				}
				dialogModel().getListDialog("", items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each choice runs a new search: 0 replaces point A, 1 replaces
								// point B, and 2 swaps the two points.
								switch (which) {
									case 0:
										mViewStack.push(new ViewStackItem(point, viewItem.tPoint, State.IN_PROGRESS));
										makeAsyncSearchAreaRequest(point, viewItem.tPoint, mIsDriverMode);
										break;
									case 1:
										mViewStack.push(new ViewStackItem(viewItem.fPoint, point, State.IN_PROGRESS));
										makeAsyncSearchAreaRequest(viewItem.fPoint, point, mIsDriverMode);
										break;
									case 2:
										mViewStack.push(new ViewStackItem(viewItem.tPoint, viewItem.fPoint, State.IN_PROGRESS));
										makeAsyncSearchAreaRequest(viewItem.tPoint, viewItem.fPoint, mIsDriverMode);
										break;
									case 3:
										// Shows the nearest-direction item that onResult stored in
										// the SHOW_CREATE_BUTTON item.
										mViewStack.push(viewItem.nearestItem);
										break;
								}
							}
						}).show();
				break;
		}
	}

    @Override
    public void onDestroyView() {
        try {
            getChildFragmentManager().beginTransaction().remove(mGooglePlacesSearchFragment).commit();
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the places search fragment, which can start activities of its
        // own.
        mGooglePlacesSearchFragment.onActivityResult(requestCode, resultCode, data);
    }

	private void animateCamera(LatLng p1, LatLng p2) {
		// The usable height leaves out both overlay panels. For example, a map 1200 px high with a
		// 200 px informer and a 150 px search box frames the bounds in 850 px.
		animateCameraBounds(getGMap(), p1, p2, mMapView.getHeight() - mInformerArea.getHeight() - mSearchBoxArea.getHeight(), mMapView.getWidth());
	}

	private DirectionListItemView mDirectionView;
	private InfoBoxView mInfoBox;

	private void makeAsyncSearchAreaRequest(LatLng spoint, LatLng epoint, boolean isDriverMode) {
		// Shows the progress indicator and queues the command under this fragment's tag. onResult
		// receives the outcome and hides the progress indicator again.
		showProgress(true);
		addTask(this, getFragmentTag(),
                new FindDirectionByPointsCommand(getActivity(), LoginInfoDAO.getToken(),
                                                        spoint, epoint, isDriverMode, !isDriverMode));
	}

	@Override
	public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        // Results that arrive after the fragment is detached are dropped before the view or stack
        // is touched.
        if (!isAdded()) {
            return;
        } // fragment not added - so nothing to do

        ServerSuperCommand ssc = (ServerSuperCommand) sc;
        BaseResponse2 response = ssc.getBaseResponse2();
        // handleError returns false on the success path. On that path the response is read as a
        // DirectionByPointsResponse.
        if (!handleError(sc, requestParsingSuccess, dialogModel())) {
            DirectionByPointsResponse dbpr = (DirectionByPointsResponse) response;
            // Removes the IN_PROGRESS item pushed with the request, so the result replaces it
            // instead of stacking on top of it.
            ViewStackItem vsItem = mViewStack.pop();
            if (dbpr.getDirection() == null) { // показываем точки возможного маршрута + предлагаем создать такой маршрут
                Area_16 nfa = dbpr.getNearestFromArea();
                Area_16 nta = dbpr.getNearestToArea();
                LatLng fp, tp;
                if (nfa.isUnallocated() && nta.isUnallocated()) {
                    // нет такого маршрута
                    fp = vsItem.fPoint;
                    tp = vsItem.tPoint;
                } else if (nfa.isUnallocated()) {
                    // координаты начала маршрута не принадлежат ни одной общине, ищем область для конечной
                    fp = vsItem.fPoint;
                    tp = nta.getLocation().getAvgPoint();
                } else if (nta.isUnallocated()) {
                    // координаты конца маршрута не принадлежат ни одной общине, ищем область для начальной
                    fp = nfa.getLocation().getAvgPoint();
                    tp = vsItem.tPoint;
                } else {
                    // разные общины между которыми непосредственного маршрута нет
                    fp = nfa.getLocation().getAvgPoint();
                    tp = nta.getLocation().getAvgPoint();
                }
                // когда доходим сюда - показываем кнопку создания нового маршрута и возможные направления
                ViewStackItem mNearestItem = new ViewStackItem(fp, tp, dbpr.getNearestDirection(), nfa, nta, null, State.SHOW_NEAREST_DIRECTION);
                mViewStack.push(new ViewStackItem(vsItem.fPoint,
                                vsItem.tPoint,
                                dbpr.getDirection(),
                                dbpr.getFromArea(),
                                dbpr.getToArea(),
                                mNearestItem,
                                State.SHOW_CREATE_BUTTON));
            } else { // есть такой маршрут - показываем его
                mViewStack.push(new ViewStackItem(vsItem.fPoint,
                                vsItem.tPoint,
                                dbpr.getDirection(),
                                dbpr.getFromArea(),
                                dbpr.getToArea(),
                                null,
                                State.SHOW_DIRECTION));
            }
        } else {
            // On error the IN_PROGRESS item is replaced by a RETRY item with the same points,
            // which the retry button later sends again.
            ViewStackItem vsItem = mViewStack.pop();
            mViewStack.push(new ViewStackItem(vsItem.fPoint, vsItem.tPoint, State.RETRY));
            // Redraws with animation so the retry panel and markers for the kept points appear.
            drawState(getGMap(), mViewStack.peek(), true);
        }
        showProgress(false);
    }

	private void drawState(GoogleMap map, ViewStackItem viewItem, boolean animate) {
		// Every panel managed by this method. setVisibleView leaves exactly the chosen one
		// visible.
		FunList<View> group = FunList.newList(new View[]{mInfoBox, mLoadingBox, mCreateRouteBox, mDirectionView, mRetryArea});
		switch (viewItem.state) {
			case SHOW_DIRECTION:
			case SHOW_NEAREST_DIRECTION:
				setVisibleView(group, mDirectionView);
				mDirectionView.setDirection(viewItem.direction);
				break;
			case CHOSE_START_POINT:
			case CHOSE_END_POINT:
				setVisibleView(group, mInfoBox);
				mInfoBox.setText(viewItem.state.getInfoString(getActivity()));
				break;
			case IN_PROGRESS:
				setVisibleView(group, mLoadingBox);
				break;
			case SHOW_CREATE_BUTTON:
				setVisibleView(group, mCreateRouteBox);
				break;
			case RETRY:
				setVisibleView(group, mRetryArea);
				break;
		}
		// The map is cleared first, so markers and polygons from the previous state never remain.
		map.clear();
		if (viewItem.fPoint != null) {
			// A marker's title is the matching area's name, or empty when that area is not known
			// yet.
			drawMarker(map, viewItem.fPoint, R.drawable.route_point_a, viewItem.fArea == null ? "" : viewItem.fArea.getName());
		}
		if (viewItem.tPoint != null) {
			drawMarker(map, viewItem.tPoint, R.drawable.route_point_b, viewItem.tArea == null ? "" : viewItem.tArea.getName());
		}
		// Areas are set only on items built from a search result, so polygons, the line and camera
		// framing appear only after a search.
		if (viewItem.fArea != null && viewItem.tArea != null) {
			MultiGeoPolygon fromLocation = viewItem.fArea.getLocation();
			MultiGeoPolygon toLocation = viewItem.tArea.getLocation();
			if (!viewItem.fArea.isUnallocated() && !viewItem.tArea.isUnallocated()) {
				// The connecting line is drawn only when both points fall inside known areas.
				drawLine(map, viewItem.fPoint, viewItem.tPoint);
			}
			if (!viewItem.fArea.isUnallocated()) {
				drawMultiGeoPolygon(map, fromLocation);
			}
			if (!viewItem.tArea.isUnallocated()) {
				drawMultiGeoPolygon(map, toLocation);
			}


			// The framed box joins each point's area when it has one, or the raw point when its
			// area is unallocated. For example, with an unallocated start area the box covers the
			// destination polygon plus point A.
			LatLng nep, swp;
			if (viewItem.fArea.isUnallocated() && viewItem.tArea.isUnallocated()) {

				nep = GeoPolygon.getNEBorder(viewItem.fPoint, viewItem.tPoint);
				swp = GeoPolygon.getSWBorder(viewItem.fPoint, viewItem.tPoint);

			} else if (viewItem.fArea.isUnallocated()) {

				nep = GeoPolygon.getNEBorder(toLocation.getNEBorder(), viewItem.fPoint);
				swp = GeoPolygon.getSWBorder(toLocation.getSWBorder(), viewItem.fPoint);

			} else if (viewItem.tArea.isUnallocated()) {

				nep = GeoPolygon.getNEBorder(fromLocation.getNEBorder(), viewItem.tPoint);
				swp = GeoPolygon.getSWBorder(fromLocation.getSWBorder(), viewItem.tPoint);

			} else {

				nep = GeoPolygon.getNEBorder(fromLocation.getNEBorder(), toLocation.getNEBorder());
				swp = GeoPolygon.getSWBorder(fromLocation.getSWBorder(), toLocation.getSWBorder());

			}

			if (animate) { // если нет анимации, то инициализация => mMapView еще не имеет размеров
				animateCamera(swp, nep);
			}
		}
	}

	private void setVisibleView(FunList<View> list, final View visibleView) {
		// Walks the whole group and hides every view except visibleView, which is made visible.
		list.foreach(new Proc<View>() {
			@Override
			public void call(View a) {
				a.setVisibility(a == visibleView ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map_search_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// Opens the text-based direction list in the same driver or passenger mode.
			case R.id.ab_text_search:
				((ISliding) getController()).pushFragment(DirectionListFragment.newInstance(mIsDriverMode), false);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onBackPressed() {
		// Back steps through the search states. It is consumed without popping while a search
		// runs, and it is passed on only when just the initial item is left.
		if (mViewStack.size() > 1) {
			ViewStackItem viewItem = mViewStack.peek();
			if (viewItem.state != State.IN_PROGRESS) {
				mViewStack.pop();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPushPop(ViewStackItem stackHead) {
		// Each stack change redraws the new head with camera animation.
		drawState(getGMap(), stackHead, true);
	}


}
