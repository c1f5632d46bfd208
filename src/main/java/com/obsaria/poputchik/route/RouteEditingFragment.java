/*
 * Lets the user build or edit a route on a map by placing start and end markers A and B, then
 * checks the route and sends it to the server. Every edit goes to tempRoute, and initialRoute is
 * kept only as the baseline for change detection and for deletion by id. Placing a point sends
 * address and travel-duration requests tagged with creationTimeStamp. The broadcast receiver drops
 * any reply with a different tag or stale coordinates, and three pending flags keep the save menu
 * item disabled until the replies arrive. The order of calls is: onCreate builds tempRoute,
 * onResume subscribes and registers the receiver, markers are drawn once both the service and the
 * map exist, and onPause writes tempRoute back into the arguments. The save action validates the
 * route and queues a create/update command, and mClient stores the server's route in the content
 * provider before closing the screen.
 */
package com.obsaria.poputchik.route;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseProgressFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ServerService;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.map.IMap;
import com.obsaria.poputchik.map.MapHelper;
import com.obsaria.poputchik.route.view.RouteEditView;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.GoogleHelperService;
import com.obsaria.poputchik.utils.LocationHelper;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.PoputchikDrawer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as map host, location client, marker drag listener, back-press observer and controller
 * for RouteEditView, which reaches the same working route through getTempRoute.
 */
public class RouteEditingFragment extends BaseProgressFragment implements IMap, LocationHelper.Client,
        GoogleMap.OnMarkerDragListener, RouteEditView.RouteEditViewController, PoputchikDrawer.OnDrawerCloseListener,
        PoputchikDrawer.OnDrawerOpenListener, OnBackObserver {
    /**
     * Argument key for the route as it was before editing; it is absent when a new route is being
     * created.
     */
    public static final String EXTRA_ROUTE = "ROUTE_TO_EDIT_EXTRA";
    /**
     * Argument key for the in-progress copy; onPause writes it so that recreating the fragment
     * keeps unsaved edits.
     */
    public static final String EXTRA_TEMP_ROUTE = "ROUTE_TEMP_EXTRA";

    /**
     * Zoom level for the first camera move to the last known location.
     */
    private static final int ZOOM_INITIAL=14;
    /**
     * Duration in milliseconds of the camera animation in centeringPoint.
     */
    private static final int ZOOM_MY_LOCATION_ANIMATION_MS=1000;

    /**
     * tempRoute receives all edits and is what gets submitted; initialRoute is only read, by
     * routeWasChanged and by the deletion in mClient.
     */
    private Route tempRoute,initialRoute;
    private SupportMapFragment mapFragment;
    /**
     * Index 0 holds marker A and index 1 holds marker B; an entry stays null until that point is
     * placed on the map.
     */
    private Marker[] markers=new Marker[2];
    /**
     * -1 means a long click asks which point to place, 1 means it places A directly, and 2 means
     * it places B; changePoint sets it back to -1 once a point is placed.
     */
    private int mode=-1;
    private Handler handler = new Handler();
    private ScrollView scrollView;
    private RouteEditView routeEditView;
    /**
     * Each of these flags is true while its lookup reply is outstanding; checkRefresh enables
     * saving only when all three are false.
     */
    private boolean durationTimeIsUpdating;
    private boolean pointAAddressIsUpdating;
    private boolean pointBAddressIsUpdating;
    /**
     * Per-instance tag sent with every lookup request; the receiver ignores broadcasts carrying
     * any other tag.
     */
    private String creationTimeStamp;
    private View fragmentView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MapHelper.addMap(getBaseActivity(), this);
        final Bundle bundle = getArguments();
        // initialRoute is set only when an existing route was passed in.
        if (bundle.containsKey(EXTRA_ROUTE)) {
            initialRoute = bundle.getParcelable(EXTRA_ROUTE);
        }
        // A copy saved by onPause takes priority, so edits survive recreation instead of being
        // rebuilt from initialRoute.
        tempRoute = bundle.getParcelable(EXTRA_TEMP_ROUTE);

        if (tempRoute == null) {
            if (initialRoute != null) {
                // Edits go to a separate Route built from initialRoute, which keeps the original
                // values for comparison.
                tempRoute = new Route(initialRoute);
            } else {
                // A new route starts as regular with the five day indices 0 through 4 selected.
                tempRoute = new Route();
                tempRoute.setRegular(true);
                tempRoute.setDatesArray(new int[]{0, 1, 2, 3, 4});
            }
        }
        // The current time in milliseconds serves as the tag that matches lookup replies to this
        // instance.
        creationTimeStamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Applies results from the lookup service to tempRoute, the text fields and the markers, then
     * re-evaluates whether saving is allowed.
     */
    private BroadcastReceiver googleResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                String timeStamp = intent.getStringExtra("EXTRA_UNIQUE_LISTENER_ID");
                if (!TextUtils.isEmpty(timeStamp) && timeStamp.equals(String.valueOf(creationTimeStamp))) {
                    if (action.equals("ACTION_JOURNEY_RESULT")) {
                        // The duration is applied only if all four coordinates in the reply
                        // exactly equal the current ones; a reply for a position the user has
                        // since moved away from is ignored, and durationTimeIsUpdating stays true
                        // until the matching reply comes.
                        if (tempRoute.getSpot1Latitude() == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT1_LATITUDE", Double.MAX_VALUE) &&
                                tempRoute.getSpot1Longitude() == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT1_LONGITUDE", Double.MAX_VALUE) &&
                                tempRoute.getSpot2Latitude()== intent.getDoubleExtra("EXTRA_JOURNEY_SPOT2_LATITUDE", Double.MAX_VALUE) &&
                                tempRoute.getSpot2Longitude()== intent.getDoubleExtra("EXTRA_JOURNEY_SPOT2_LONGITUDE", Double.MAX_VALUE)) {
                            // A missing result extra yields -1, the same value changePoint uses
                            // for an unknown duration.
                            int duration = intent.getIntExtra("EXTRA_JOURNEY_RESULT", -1);
                            tempRoute.setDuration(duration);
                            durationTimeIsUpdating = false;
                        }

                    } else if (action.equals("ACTION_ADDRESS_RESULT")) {
                        // Point type 1 is A and 2 is B; a missing type (-1) is ignored, and any
                        // other value throws.
                        int pointType = intent.getIntExtra("EXTRA_ADDRESS_POINT_TYPE", -1);
                        String address = intent.getStringExtra("EXTRA_ADDRESS_RESULT_LOCALE_CURRENT");
                        String addressEn = intent.getStringExtra("EXTRA_ADDRESS_RESULT_LOCALE_DEFAULT");
                        double pointLatitude = intent.getDoubleExtra("EXTRA_ADDRESS_LATITUDE", Double.MAX_VALUE);
                        double pointLongitude = intent.getDoubleExtra("EXTRA_ADDRESS_LONGITUDE", Double.MAX_VALUE);
                        if (pointType != -1) {
                            if (pointType == 1) {
                                // The same staleness check as for durations: the reply's
                                // coordinates must match point A as it is now.
                                if (tempRoute.getSpot1Latitude() == pointLatitude && tempRoute.getSpot1Longitude() == pointLongitude) {
                                    // A name is stored only when both the current-locale and
                                    // default-locale addresses arrived; otherwise the field shows
                                    // formatted coordinates and both names are cleared.
                                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressEn)) {
                                        tempRoute.setSpot1Name(address);
                                        tempRoute.setSpot1NameEn(addressEn);
                                        routeEditView.setAText(RouteUtils.getSpotNameByLocale(1, tempRoute));
                                    } else {
                                        routeEditView.setAText(RouteUtils.getFormattedCoordinatesString(getResources(), tempRoute.getSpot1Latitude(), tempRoute.getSpot1Longitude()));
                                        tempRoute.setSpot1Name("");
                                        tempRoute.setSpot1NameEn("");
                                    }
                                    // The marker title is rebuilt from the updated route, so its
                                    // info window shows the new name.
                                    markers[0].setTitle(RouteUtils.getMarkerTitle(tempRoute, 1));
                                    pointAAddressIsUpdating = false;
                                }
                            } else if (pointType == 2) {
                                if (tempRoute.getSpot2Latitude() == pointLatitude && tempRoute.getSpot2Longitude() == pointLongitude) {
                                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressEn)) {
                                        tempRoute.setSpot2Name(address);
                                        tempRoute.setSpot2NameEn(addressEn);
                                        routeEditView.setBText(RouteUtils.getSpotNameByLocale(2, tempRoute));
                                    } else {
                                        routeEditView.setBText(RouteUtils.getFormattedCoordinatesString(getResources(), tempRoute.getSpot2Latitude(), tempRoute.getSpot2Longitude()));
                                        tempRoute.setSpot2Name("");
                                        tempRoute.setSpot2NameEn("");
                                    }
                                    markers[1].setTitle(RouteUtils.getMarkerTitle(tempRoute, 2));
                                    pointBAddressIsUpdating = false;
                                }
                            } else {
                                throw new IllegalStateException("wrong type!");
                            }
                        }
                    }
                    // Runs for every broadcast carrying this instance's tag, including stale
                    // replies that changed nothing.
                    checkRefresh();
                }
            }
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated from the activity's inflater with no parent; the returned root
        // becomes the fragment's view.
        final View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.screen_edit_route_layout_v15, null);
        assert fragmentView != null;
        scrollView = (ScrollView) fragmentView.findViewById(R.id.route_edit_scroll_view);
        routeEditView = (RouteEditView) fragmentView.findViewById(R.id.content1);
        routeEditView.setController(this);
        routeEditView.fillUpRouteView();
        // Kept in a field so onServiceAndMapReady can post the camera fit on it.
        this.fragmentView = fragmentView;
        return fragmentView;
    }


    @Override
    public void onStart() {
        super.onStart();
        getBaseActivity().prepareActionBar(getController(), true, R.string.route_screen_my_route_title,
                Integer.MIN_VALUE, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        getController().addOnBackObserver(this);
        // Subscriptions to server tasks and location updates happen in the Runnable passed to
        // loadServiceTask; onPause undoes both under the same fragment tag.
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                subscribe(getFragmentTag());
                getBaseActivity().subscribeToLocationUpdates(RouteEditingFragment.this, getFragmentTag());
            }
        });
        // An anonymous IntentFilter subclass adds the second action in its instance initializer,
        // so one receiver gets both result types; replies that arrive while paused are not
        // received.
        getBaseActivity().registerReceiver(googleResultReceiver, new IntentFilter("ACTION_JOURNEY_RESULT") {
            {
                addAction("ACTION_ADDRESS_RESULT");
            }
        });

        // Touches on this view are excluded from swipe handling while resumed; onPause removes the
        // entry.
        getController().addSwipeIgnoreView(getView());

    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe(getFragmentTag());
        getBaseActivity().unsubscribeToLocationUpdates(getFragmentTag());
        // Both routes are written back into the arguments so onCreate can restore them, and
        // onCreate prefers the temp copy.
        if (initialRoute != null) {
            getArguments().putParcelable(EXTRA_ROUTE, initialRoute);
        }
        getArguments().putParcelable(EXTRA_TEMP_ROUTE, tempRoute);
        getController().removeSwipeIgnoreView(getView());
        getBaseActivity().unregisterReceiver(googleResultReceiver);
        getController().removeOnBackObserver(this);
    }

    @Override
    protected void onActionItemClick() {
        routeEditView.clearFocus();
        createOrUpdateRoute();
    }

    @Override
    protected int getHintResourceId() {
        return R.string.route_save_btn_hint;
    }

    @Override
    protected int getMenuItemDrawableId() {
        return R.drawable.ab_ic_check;
    }

    /**
     * Closes the screen when nothing changed; otherwise runs the checks in order and the first
     * failure sets the message; with no failure it queues the server command, whose result reaches
     * mClient.
     */
    private void createOrUpdateRoute() {
        // The waiting dialog is shown and dismissed around the synchronous routeWasChanged call.
        final Dialog waitingDialog = getBaseActivity().dialogModel().getWaitingDialog(false);
        waitingDialog.setTitle(getString(R.string.route_checking_data));
        waitingDialog.show();
        boolean routeWasChanged = routeWasChanged();
        waitingDialog.dismiss();

        if (routeWasChanged) {
            int errorMessageId = -1;
            int errorMessageTitle = R.string.route_edit_error_title;

            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            boolean isRegular = tempRoute.isRegular();
            boolean isDateDefined = tempRoute.getDate() > -1;
            // The route date is compared in milliseconds with one day added: a date 25 hours ago
            // gives now minus (date plus 24 h) = 1 h > 0, so it is in the past, while a date 23
            // hours ago gives −1 h and passes.
            boolean isDateInPast = currentTimeInMillis - (tempRoute.getDate() + 1000 * 60 * 60 * 24) > 0;

            // Order of checks: name, A coordinates, B coordinates, at least one departure time,
            // dates for a regular route, a date for a one-time route, a date that is not in the
            // past, and finally the distance between the points.
            if (TextUtils.isEmpty(tempRoute.getName().trim())) {
                errorMessageId = R.string.route_error_empty_route_name;
            } else if (tempRoute.getSpot1Latitude() == Double.MAX_VALUE ||
                    tempRoute.getSpot1Longitude() == Double.MAX_VALUE) {
                errorMessageId = R.string.route_error_wrong_a;
            } else if (tempRoute.getSpot2Latitude() == Double.MAX_VALUE ||
                    tempRoute.getSpot2Longitude() == Double.MAX_VALUE) {
                errorMessageId = R.string.route_error_wrong_b;
            } else if ((tempRoute.getSpot1Departure() == -1 &&
                    tempRoute.getSpot2Departure() == -1)) {
                errorMessageId = R.string.route_error_empty_time;
            } else if (tempRoute.isRegular() &&
                    tempRoute.getDatesArray().length == 0) {
                errorMessageId = R.string.route_error_regular_without_dates;
            } else if (!tempRoute.isRegular() &&
                    tempRoute.getDate() == -1) {
                errorMessageId = R.string.route_error_once_without_date;
            } else if (!isRegular && isDateDefined &&
                    isDateInPast) {
                // A one-time route whose date is in the past reuses the missing-date message.
                errorMessageId = R.string.route_error_once_without_date;
            } else {
                float[] results = new float[1];
                // Location.distanceBetween writes the distance in meters into results[0]; for
                // example, points 800 m apart are rejected.
                Location.distanceBetween(tempRoute.getSpot1Latitude(), tempRoute.getSpot1Longitude(),
                        tempRoute.getSpot2Latitude(), tempRoute.getSpot2Longitude(), results);
                if (results[0] < 1000f) {
                    errorMessageId = R.string.route_error_distance_less_one_km;
                }
            }

            if (errorMessageId != -1) {
                // The edit panel is shown before the error dialog appears.
                if (!routeDrawerIsOpened()) {
                    routeDrawerAnimate(true);
                }
                getBaseActivity().dialogModel().getButtonDialog(getString(errorMessageTitle), getString(errorMessageId), new String[]{getString(R.string.common_yes)}, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getBaseActivity().dialogModel().dismiss();
                    }
                }).show();
            } else {
                // The waiting dialog stays open until mClient gets the command result and
                // dismisses it.
                dialogModel().getWaitingDialog().show();
                // write selected locale as a route creation one
                getTempRoute().setLocale(Locale.getDefault().getCountry().toLowerCase());
                // The request values are built from tempRoute after the locale is set, so the
                // locale goes with the request.
                final HashMap<String, String> routeValues = SuperCommandRouteCreateUpdate.createRouteValues(getTempRoute());
                // The command is queued under this fragment's tag with mClient as the callback.
                addTask(mClient, getFragmentTag(), SuperCommandRouteCreateUpdate.class, routeValues);
            }

        } else {
            // No changes means no server call; the fragment is simply removed.
            getController().popFragment();
        }
    }

    /**
     * The route panel is the scroll view, and its visibility decides whether it counts as open.
     */
    private boolean routeDrawerIsOpened() {
        return scrollView.getVisibility() == View.VISIBLE;
    }

    private void routeDrawerAnimate(boolean open) {
        // Shows or hides the panel at once, with no animation.
        scrollView.setVisibility(open?View.VISIBLE:View.GONE);
    }

    /**
     * Returns 0, so centeringPoint adds no vertical offset and the bounds padding comes only from
     * the 10 % view-size term.
     */
    private int routeDrawerGetHandleGetHeight() {
        return 0;
    }

    /**
     * A route with no initialRoute, or with an id of -1, counts as changed.
     */
    private boolean routeWasChanged() {
        // Compares coordinates, departures, names in both locales, name, comment and duration; any
        // difference counts as a change.
        if (initialRoute != null && initialRoute.getId() != -1) {
            boolean basicModeFieldsAreSame = initialRoute.getSpot1Latitude()== tempRoute.getSpot1Latitude() &&
                    initialRoute.getSpot1Longitude() ==tempRoute.getSpot1Longitude() &&
                    initialRoute.getSpot1Departure() ==tempRoute.getSpot1Departure() &&
                    initialRoute.getSpot1Name().equals(tempRoute.getSpot1Name()) &&
                    initialRoute.getSpot1NameEn().equals(tempRoute.getSpot1NameEn()) &&
                    initialRoute.getSpot2Latitude() == tempRoute.getSpot2Latitude() &&
                    initialRoute.getSpot2Longitude() == tempRoute.getSpot2Longitude() &&
                    initialRoute.getSpot2Departure() == tempRoute.getSpot2Departure() &&
                    initialRoute.getSpot2Name().equals(tempRoute.getSpot2Name()) &&
                    initialRoute.getSpot2NameEn().equals(tempRoute.getSpot2NameEn()) &&
                    initialRoute.getName().equals(tempRoute.getName()) &&
                    initialRoute.getComment().equals(tempRoute.getComment()) &&
                    initialRoute.getDuration() == tempRoute.getDuration() &&
                    initialRoute.getComment().equals(tempRoute.getComment());

            if (basicModeFieldsAreSame) {
                final boolean isRegularSpecificValuesAreSame;
                // For a route that started as regular, it is unchanged only if it is still regular
                // and has the same dates string; switching it to one-time counts as a change.
                if (initialRoute.isRegular()) {
                    isRegularSpecificValuesAreSame = tempRoute.isRegular() &&
                            tempRoute.getDatesAsString().equals( initialRoute.getDatesAsString());
                } else {
                    // A one-time route switched to regular counts as a change; one that stays
                    // one-time is compared by its date alone.
                    if (tempRoute.isRegular()) {
                        return true;
                    } else {
                        isRegularSpecificValuesAreSame = initialRoute.getDate() ==tempRoute.getDate();
                    }
                }
                return !isRegularSpecificValuesAreSame;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapClick(final LatLng point) {
        hideDrawer();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        hideDrawer();
        return false;
    }

    private void hideDrawer() {
        if (routeDrawerIsOpened()) {
            routeDrawerAnimate(false);
        }
    }

    @Override
    public void onMapLongClick(final LatLng point) {
        hideDrawer();
        handleLongClick(point);
    }

    @Override
    public void onGoogleMapAvailable() {
        setCamToCurrentPosition();
        checkIfMapReady();
    }

    private void setCamToCurrentPosition() {
        if (getGoogleMap() != null) {
            if (getService() != null) {
                // Uses the last location reported by LocationHelper, not a fresh fix.
                double latitude = getService().getLocationHelper().getLastLat();
                double longitude = getService().getLocationHelper().getLastLng();
                final LatLng pos = new LatLng(latitude, longitude);
                getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, ZOOM_INITIAL));
            }
        }
    }


    /**
     * Both the bound service and the map are needed before markers and listeners are set up.
     */
    private void checkIfMapReady() {
        if (getService() != null) {
            if (getGoogleMap() != null) {
                onServiceAndMapReady();
            }
        }
    }

    private void onServiceAndMapReady() {
        final ServerService ss = getService();
        if (ss != null) {
            final LocationHelper lh = ss.getLocationHelper();
            if (lh != null) {
                Route holderWithData = null;
                // tempRoute is non-null after every branch of onCreate, so it is the source here;
                // initialRoute is only a fallback.
                if (tempRoute != null) {
                    holderWithData = tempRoute;
                } else if (initialRoute != null) {
                    holderWithData = initialRoute;
                }
                // Turns on the my-location layer and button, and routes drag, marker-click and
                // camera events to this fragment.
                getGoogleMap().setMyLocationEnabled(true);
                getGoogleMap().getUiSettings().setMyLocationButtonEnabled(true);
                getGoogleMap().setOnMarkerDragListener(this);
                getGoogleMap().setOnMarkerClickListener(this);
                getGoogleMap().setOnCameraChangeListener(this);
                if (holderWithData != null) {
                    // Markers are drawn only when both points are set; with only one set, neither
                    // is drawn and the next placement creates a new marker.
                    if (holderWithData.getSpot1Latitude() != Double.MAX_VALUE &&
                            holderWithData.getSpot1Longitude() != Double.MAX_VALUE &&
                            holderWithData.getSpot2Latitude() != Double.MAX_VALUE &&
                            holderWithData.getSpot2Longitude() != Double.MAX_VALUE) {
                        Marker marker1 = addMarker(holderWithData.getSpot1Latitude(), holderWithData.getSpot1Longitude(), 1);
                        markers[0] = marker1;
                        Marker marker2 = addMarker(holderWithData.getSpot2Latitude(), holderWithData.getSpot2Longitude(), 2);
                        markers[1] = marker2;
                        // The camera fit is posted 50 ms later because it uses the view's measured
                        // size; the padding is 10 % of the smaller side, e.g. 108 px for a
                        // 1080×1920 view.
                        fragmentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                debug.log(String.format("View is null %b", getView()==null));
                                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(Utils.getLatLngBounds(markers[0].getPosition(), markers[1].getPosition()),
                                        (int)Math.max(Math.min(getView().getWidth(), getView().getHeight())*0.1, routeDrawerGetHandleGetHeight())));
                            }
                        },50);
                    }
                }

                // The panel opens 50 ms later, after the markers and listeners are in place.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        routeDrawerAnimate(true);
                    }
                }, 50);
            }


        }


    }

    @Override
    public SupportMapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public void setMapFragment(final SupportMapFragment supportMapFragment) {
        this.mapFragment = supportMapFragment;
    }

    @Override
    public GoogleMap getGoogleMap() {
        // The map comes from the stored SupportMapFragment, so setMapFragment must have been
        // called before this is used.
        return getMapFragment().getMap();
    }

    private LatLng getMyLocation() {
        // Returns null when the activity has no connected service.
        LatLng result = null;
        if (getBaseActivity().isServiceConnected()) {
            LocationHelper lh = getService().getLocationHelper();
            double lat = lh.getLastLat();
            double lng = lh.getLastLng();
            result = new LatLng(lat, lng);
        }
        return result;
    }

    @Override
    public void onLocationChanged(final double latitude, final double longitude) {

    }

    /**
     * Places point A or B at the long-clicked position, asking the user which one when no mode is selected.
     */
    private void handleLongClick(final LatLng point) {
        // The dialog's first item ("to") places B, the second ("from") places A, and the third
        // only closes the dialog.
        if (mode == -1) {
            final CharSequence[] items = {
                    getActivity().getString(R.string.route_screen_dialog_to),
                    getActivity().getString(R.string.route_scree_dialog_from),
                    getActivity().getString(R.string.route_dialog_cancel)};

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int item) {
                    switch (item) {
                        case 0:
                            createBMarker(point);
                            break;
                        case 1:
                            createAMarker(point);
                            break;
                        default:
                            break;
                    }
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else if (mode == 1) {
            createAMarker(point);
        } else {
            createBMarker(point);
        }
    }

    private void openDrawerDelayed() {
        // Reopens the panel half a second after a point placed from the panel, giving the user a
        // moment to see the marker.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                routeDrawerAnimate(true);
            }
        }, 500);
    }

    /**
     * add or reposition marker A
     */
    private void createAMarker(final LatLng point) {
        // An existing marker is moved rather than replaced, so markers[0] keeps the same marker
        // and its id for drag matching.
        Marker markerA = markers[0];
        if (markerA == null) {
            markerA = addMarker(point.latitude, point.longitude, 1);
            markers[0] = markerA;
        } else {
            markerA.setPosition(new LatLng(point.latitude, point.longitude));
        }
        // The info window is hidden because the title is stale until the address reply arrives.
        markerA.hideInfoWindow();
        changePoint(1, point);
    }


    /**
     * add or reposition marker B
     */
    private void createBMarker(final LatLng point) {
        Marker markerB = markers[1];
        if (markerB == null) {
            markerB = addMarker(point.latitude, point.longitude, 2);
            markers[1] = markerB;
        } else {
            markerB.setPosition(new LatLng(point.latitude, point.longitude));
        }
        markerB.hideInfoWindow();
        changePoint(2, point);
    }

    /**
     * Points' repositioning logic
     */
    private void changePoint(int pointType, LatLng latLng) {
        // The stored duration is reset to -1, since the old value no longer fits the new point.
        tempRoute.setDuration(-1);
        // The address request goes out before the coordinates are stored, but the reply comes back
        // asynchronously, by which time the stored coordinates match the ones in the request.
        getAddress(pointType, latLng);
        if (pointType == 1) {
            tempRoute.setSpot1Name("");
            tempRoute.setSpot1NameEn("");
            tempRoute.setSpot1Latitude(latLng.latitude);
            tempRoute.setSpot1Longitude(latLng.longitude);
            // The field shows raw coordinates until an address reply replaces them.
            routeEditView.setAText(RouteUtils.getFormattedCoordinatesString(getResources(), latLng.latitude, latLng.longitude));
            pointAAddressIsUpdating = true;
            // A duration is requested only when the other point already has coordinates.
            if (tempRoute.getSpot2Latitude() != Double.MAX_VALUE && tempRoute.getSpot2Longitude() != Double.MAX_VALUE) {
                obtainJourneyDuration();
            }
        } else {
            tempRoute.setSpot2Name("");
            tempRoute.setSpot2NameEn("");
            tempRoute.setSpot2Latitude(latLng.latitude);
            tempRoute.setSpot2Longitude(latLng.longitude);
            routeEditView.setBText(RouteUtils.getFormattedCoordinatesString(getResources(), latLng.latitude, latLng.longitude));
            pointBAddressIsUpdating = true;
            if (tempRoute.getSpot1Longitude() != Double.MAX_VALUE && tempRoute.getSpot1Longitude() != Double.MAX_VALUE) {
                obtainJourneyDuration();
            }
        }

        // A placement that started from a point view reopens the panel and clears the mode, so the
        // next long click asks again.
        if (mode != -1) {
            openDrawerDelayed();
            mode = -1;
        }
    }

    private Marker addMarker(double lat, double lng, final int pointType) {
        final GoogleMap googleMap = getGoogleMap();
        final MarkerOptions markerOptions = new MarkerOptions();
        // Point type 1 gets the A icon and any other type gets the B icon; markers are draggable,
        // and drops are handled in onMarkerDragEnd.
        markerOptions.icon(pointType == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.route_point_a) : BitmapDescriptorFactory.fromResource(R.drawable.route_point_b));
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.title(RouteUtils.getMarkerTitle(tempRoute, pointType));
        markerOptions.draggable(true);
        return googleMap.addMarker(markerOptions);
    }


    @Override
    public void onMarkerDragStart(final Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public void onMarkerDrag(final Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        final String id = marker.getId();
        // The dropped marker is matched to A or B by id; an unknown id changes nothing.
        if (markers[0] != null && markers[0].getId().equals(id)) {
            changePoint(1, marker.getPosition());
        } else if (markers[1] != null && markers[1].getId().equals(id)) {
            changePoint(2, marker.getPosition());
        }
    }

    private void centeringPoint(LatLng latLng) {
        final GoogleMap gm = getGoogleMap();
        if (gm != null) {
            // Converts the point to screen pixels, shifts it down by half the handle height,
            // converts it back and animates the camera there without changing the zoom.
            Projection projection = gm.getProjection();
            Point screenLocation = projection.toScreenLocation(latLng);
            screenLocation.y += routeDrawerGetHandleGetHeight() / 2;
            LatLng offsetTarget = projection.fromScreenLocation(screenLocation);
            gm.animateCamera(CameraUpdateFactory.newLatLng(offsetTarget), ZOOM_MY_LOCATION_ANIMATION_MS, null);
        }
    }

    private void obtainJourneyDuration() {
        // The request carries the instance tag and the current coordinates, which the receiver
        // checks before applying the result.
        GoogleHelperService.sendGetJourneyDurationIntent(getBaseActivity(), creationTimeStamp, tempRoute.getSpot1Latitude(),
                tempRoute.getSpot1Longitude(), tempRoute.getSpot2Latitude(), tempRoute.getSpot2Longitude());
        // Setting the flag and calling checkRefresh disables saving until the duration arrives.
        durationTimeIsUpdating = true;
        checkRefresh();
    }

    private void getAddress(int pointType, LatLng latLng) {
        GoogleHelperService.sendGetAddressIntent(getBaseActivity(), creationTimeStamp, latLng.latitude, latLng.longitude, pointType);
        checkRefresh();

    }

    @Override
    public void onPointAViewPressed() {
        // Hides the panel, centers on A if it is set, and arms mode 1 so the next long click
        // places A without the dialog.
        routeDrawerAnimate(false);
        if (tempRoute.getSpot1Latitude() != Double.MAX_VALUE && tempRoute.getSpot1Longitude() != Double.MAX_VALUE) {
            final LatLng latLng = new LatLng(tempRoute.getSpot1Latitude(), tempRoute.getSpot1Longitude());
            centeringPoint(latLng);
        }
        mode = 1;
    }

    @Override
    public void onPointBViewPressed() {
        // Same as for A, but for point B and mode 2.
        routeDrawerAnimate(false);
        if (tempRoute.getSpot2Latitude() != Double.MAX_VALUE && tempRoute.getSpot2Longitude() != Double.MAX_VALUE) {
            final LatLng latLng = new LatLng(tempRoute.getSpot2Latitude(), tempRoute.getSpot2Longitude());
            centeringPoint(latLng);
        }
        mode = 2;
    }

    @Override
    public Route getTempRoute() {
        return tempRoute;
    }

    @Override
    public void showErrorDateDialog() {
        dialogModel().getErrorToast(getString(R.string.route_edit_wrong_date)).show();
    }

    @Override
    public void onDrawerClosed() {
        if (tempRoute.getSpot1Longitude() != Double.MAX_VALUE && tempRoute.getSpot1Longitude() != Double.MAX_VALUE) {
            if (tempRoute.getSpot2Latitude() != Double.MAX_VALUE) {
                if (tempRoute.getSpot2Longitude() == Double.MAX_VALUE) {
                }
            }
        }
    }

    @Override
    public void onDrawerOpened() {

    }

    private void checkRefresh() {
        // Saving is enabled only when no duration or address reply is pending.
        final boolean enable = !durationTimeIsUpdating && !pointBAddressIsUpdating && !pointAAddressIsUpdating;
        enableMenuItem(enable);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        // When the panel is hidden, back reopens it and consumes the event; when it is open,
        // returning false lets normal back handling proceed.
        if (!routeDrawerIsOpened()) {
            routeDrawerAnimate(true);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Receives create/update command results, updates the local database off the main thread, then
     * closes the screen.
     */
    private SuperCommand.Client mClient = new SuperCommand.Client() {

        @Override
        public void onResult(final SuperCommand superCommand, final boolean success) {
            final ServerSuperCommand ssc = (ServerSuperCommand) superCommand;
            boolean dateInPast = false;
            if (success) {
                // The command is identified by comparing its tag with the simple class name of the
                // create/update command.
                if (SuperCommandRouteCreateUpdate.class.getSimpleName().equals(ssc.getTag())) {
                    // error code 6: the server rejected the route, drop the local copy
                    if (ssc.getBaseResponse().getErrorCode() == 6) {
                        // Setting dateInPast skips the generic error handling and the success path
                        // below.
                        dateInPast = true;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                final FragmentActivity activity = getActivity();
                                if (activity != null && initialRoute != null) {
                                    // Deletes the local row by appending initialRoute's id to
                                    // ROUTE_URI; for a new route nothing is deleted.
                                    activity.getContentResolver().delete(PoputchikProvider.ROUTE_URI.buildUpon().appendPath(String.valueOf(initialRoute.getId())).build(), null, null);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                dismissDialog();
                                if (isAdded()) {
                                    // The toast uses the server's error message and is shown only
                                    // while the fragment is attached.
                                    Toast.makeText(getActivity(), ssc.getBaseResponse().getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                                getController().popFragment();
                            }
                        }.execute();
                    }
                }
            }
            // The success path runs only when handleError returns false for this result.
            if (!dateInPast && !handleError(superCommand, success, dialogModel())) {
                if (SuperCommandRouteCreateUpdate.class.getSimpleName().equals(ssc.getTag())) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            final BaseResponse baseResponse = ssc.getBaseResponse();
                            // The response is cast to the create/update type to get the route the
                            // server returned.
                            final ResponseRouteCreateUpdate rrcu = (ResponseRouteCreateUpdate) baseResponse;
                            final Route route = rrcu.getRoute();
                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // The server's route is inserted through the provider on a
                                // background thread.
                                activity.getContentResolver().insert(PoputchikProvider.ROUTE_URI, route.objectToContentValues());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // The dialog is dismissed only while attached, but the fragment is
                            // popped in both cases.
                            if (isAdded()) {
                                dismissDialog();
                            }
                            getController().popFragment();
                        }
                    }.execute();
                }
            }
        }
    };

}
