/*
 * Edits an existing route or creates a new one with a start point A and an end point B, using a
 * Google map and a form view. Edits go into a working copy, tempRoute, while initialRoute keeps
 * the route as it was passed in so that changes can be detected. Placing or dragging a point sends
 * address and journey-duration requests to GoogleHelperService, and googleResultReceiver applies
 * the broadcast replies. The three updating flags stay set until the matching reply arrives.
 * Saving validates tempRoute and sends a create or update command whose result mClient handles.
 * Both routes are written into the fragment arguments in onPause and read back in onCreate.
 */
package com.obsaria.poputchik.route.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ServerService;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.route.CreateRouteCommand;
import com.obsaria.poputchik.api.route.DeleteRouteCommand;
import com.obsaria.poputchik.api.route.RouteResponse;
import com.obsaria.poputchik.api.route.UpdateRouteCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.RouteDAO_16;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.map.IMap;
import com.obsaria.poputchik.map.MapHelper;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingFragment;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.GoogleHelperService;
import com.obsaria.poputchik.utils.LocationHelper;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class RouteEditingFragment extends BaseFragment<ISliding> implements IMap, LocationHelper.Client, GoogleMap.OnMarkerDragListener, RouteEditView.RouteEditViewController, OnBackObserver {

    /**
     * Keys for LatLng arguments that updateRoutePointsIfNeeded applies as point A or B on resume
     * and then removes from the arguments.
     */
    public static final String EXTRA_POINT_A = "pointA";
    public static final String EXTRA_POINT_B = "pointB";
    /**
     * Argument key for the route being edited; it is absent when a new route is created.
     */
    public static final String EXTRA_ROUTE = "ROUTE_TO_EDIT_EXTRA";
    /**
     * Argument key that onPause uses to store the working copy, so that onCreate can restore
     * unsaved edits.
     */
    public static final String EXTRA_TEMP_ROUTE = "ROUTE_TEMP_EXTRA";
    /**
     * Zoom level used when the camera jumps to the last known location.
     */
    private static final int ZOOM_INITIAL = 14;
    private static final int ZOOM_MY_LOCATION_ANIMATION_MS = 1000;

    /**
     * Listener id sent with every helper-service request and checked against
     * EXTRA_UNIQUE_LISTENER_ID, so replies addressed to other listeners are ignored; it is set
     * fresh in each onCreate from the current millis.
     */
    private String creationTimeStamp;
    /**
     * Route as passed in, or null when creating. An id of -1 is also treated as a new route by the
     * save and change-detection code.
     */
    private Route_16 initialRoute;
    /**
     * Working copy changed by the map and the form; onCreate always sets it, so it is non-null
     * afterwards.
     */
    private Route_16 tempRoute;
    /**
     * Each flag is set when a request goes out and cleared only when a reply for the current
     * coordinates arrives; isUpdating ORs all three.
     */
    private boolean durationTimeIsUpdating;
    private boolean pointAAddressIsUpdating;
    private boolean pointBAddressIsUpdating;
    /**
     * Index 0 holds the A marker and index 1 the B marker; an entry stays null until that marker
     * is added to the map.
     */
    private Marker[] markers = new Marker[2];
    /**
     * Receives ACTION_JOURNEY_RESULT and ACTION_ADDRESS_RESULT broadcasts. It applies a reply only
     * when both the listener id and the coordinates match the current state.
     */
    private BroadcastReceiver googleResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                String id = intent.getStringExtra("EXTRA_UNIQUE_LISTENER_ID");
                // creationTimeStamp is already a String, so String.valueOf returns it unchanged
                // and this is a plain string comparison.
                if (!TextUtils.isEmpty(id) && id.equals(String.valueOf(creationTimeStamp))) {
                    RoutePoint_16 p1 = tempRoute.getStartPoint();
                    RoutePoint_16 p2 = tempRoute.getEndPoint();
                    double lat1 = p1.getLatitude();
                    double lon1 = p1.getLongitude();
                    double lat2 = p2.getLatitude();
                    double lon2 = p2.getLongitude();

                    if (action.equals("ACTION_JOURNEY_RESULT")) {
                        // A duration reply counts only if its four coordinates exactly equal the
                        // current A and B. For example, if A moves again before the first reply
                        // arrives, that reply is dropped and durationTimeIsUpdating stays true
                        // until the reply for the newer position comes in. A missing extra reads
                        // as Double.MAX_VALUE, the value this code uses for an unset coordinate.
                        if (lat1 == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT1_LATITUDE", Double.MAX_VALUE) &&
                                lon1 == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT1_LONGITUDE", Double.MAX_VALUE) &&
                                lat2 == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT2_LATITUDE", Double.MAX_VALUE) &&
                                lon2 == intent.getDoubleExtra("EXTRA_JOURNEY_SPOT2_LONGITUDE", Double.MAX_VALUE)) {
                            // A missing result gives -1, the same value changePoint writes to mark
                            // the duration as unknown.
                            int minutes = intent.getIntExtra("EXTRA_JOURNEY_RESULT", -1);
                            tempRoute.setDuration(minutes);
                            durationTimeIsUpdating = false;
                        }
                    } else if (action.equals("ACTION_ADDRESS_RESULT")) {
                        // Point type 1 means A and 2 means B. A missing type (-1) skips address
                        // handling, and any other value throws.
                        int pointType = intent.getIntExtra("EXTRA_ADDRESS_POINT_TYPE", -1);
                        String address = intent.getStringExtra("EXTRA_ADDRESS_RESULT_LOCALE_CURRENT");
                        String addressEn = intent.getStringExtra("EXTRA_ADDRESS_RESULT_LOCALE_DEFAULT");
                        double pointLatitude = intent.getDoubleExtra("EXTRA_ADDRESS_LATITUDE", Double.MAX_VALUE);
                        double pointLongitude = intent.getDoubleExtra("EXTRA_ADDRESS_LONGITUDE", Double.MAX_VALUE);
                        if (pointType != -1) {
                            if (pointType == 1) {
                                // Point A value handling
                                if (lat1 == pointLatitude && lon1 == pointLongitude) {
                                    // Both the current-locale and default-locale names must be
                                    // present; otherwise both names are blanked, which also makes
                                    // hasAddressA return false.
                                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressEn)) {
                                        p1.setName(address);
                                        p1.setNameEn(addressEn);
                                        // The view takes an array of display lines, which
                                        // splitAddress produces from the name chosen by locale.
                                        routeEditView.setAText(RouteUtils.splitAlgorithmMain.splitAddress(RouteUtils.getSpotNameByLocale(p1)));
                                    } else {
                                        routeEditView.setAText(new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), lat1, lon1)});
                                        // no address - show coordinates and clear names
                                        p1.setName("");
                                        p1.setNameEn("");
                                    }
                                    // addMarker set the title from the names as they were at
                                    // placement time, so it is refreshed here once the address is
                                    // known.
                                    if (markers[0] != null) {
                                        markers[0].setTitle(RouteUtils.getMarkerTitle(p1));
                                    }
                                    pointAAddressIsUpdating = false;
                                }
                            } else if (pointType == 2) {
                                // Point B value handling
                                if (lat2 == pointLatitude && lon2 == pointLongitude) {
                                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressEn)) {
                                        p2.setName(address);
                                        p2.setNameEn(addressEn);
                                        routeEditView.setBText(RouteUtils.splitAlgorithmMain.splitAddress(RouteUtils.getSpotNameByLocale(p2)));
                                    } else {
                                        routeEditView.setBText(new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), lat2, lon2)});
                                        p2.setName("");
                                        p2.setNameEn("");
                                    }
                                    if (markers[1] != null) {
                                        markers[1].setTitle(RouteUtils.getMarkerTitle(p2));
                                    }
                                    pointBAddressIsUpdating = false;
                                }
                            } else {
                                throw new IllegalStateException("wrong type!");
                            }
                        }
                    }
                    // Runs for every reply with a matching id, even one that was dropped, so the
                    // save button follows the current flags.
                    routeEditView.updateSaveButtonState();
                }
            }
        }

    };

    /**
     * Set through setMapFragment; getGoogleMap and onActivityResult dereference it.
     */
    private SupportMapFragment mapFragment;

    private View fragmentView;
    private ScrollView scrollView;
    private RouteEditView routeEditView;

    /**
     * Created with the looper of the thread that builds the fragment; used for the delayed drawer
     * openings.
     */
    private Handler handler = new Handler();

    /**
     * -1 means a long-click asks which point to place. Tapping the A or B view sets this to 1 or 2
     * so the next long-click places that point directly, and changePoint resets it to -1.
     */
    private int mode = -1;

    /**
     * Formats epoch millis as "dd/MM/yy HH:mm" in the default time zone; for example, 0 in a UTC
     * zone gives "01/01/70 00:00".
     */
    public static String getDate(long mls) {
        java.util.Date date = new java.util.Date(mls);
        java.text.SimpleDateFormat df2 = new java.text.SimpleDateFormat("dd/MM/yy HH:mm");
        return df2.format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
        // Registers this fragment as an IMap with MapHelper before the view is created.
        MapHelper.addMap(getBaseActivity(), this);

        Bundle bundle = getArguments();
        if (bundle.containsKey(EXTRA_ROUTE)) {
            initialRoute = bundle.getParcelable(EXTRA_ROUTE);
        }

        // A working copy saved by onPause takes priority, so unsaved edits survive pausing and
        // re-creation of the fragment.
        tempRoute = bundle.getParcelable(EXTRA_TEMP_ROUTE);
        if (tempRoute == null) {
            if (initialRoute != null) {
                // Editing a copy keeps initialRoute unchanged, which routeWasChanged needs for its
                // field-by-field comparison.
                tempRoute = new Route_16(initialRoute);
            } else {
                // A new route starts with two empty points, marked regular, with the dates list
                // preset to 0 through 4.
                tempRoute = new Route_16();
                tempRoute.getRoutePoints().add(new RoutePoint_16());
                tempRoute.getRoutePoints().add(new RoutePoint_16());

                tempRoute.setRegular(true);
                tempRoute.setDatesList(Arrays.asList(0, 1, 2, 3, 4));
            }
        }

        // A new id on each creation keeps replies to requests from an earlier instance from
        // matching this one.
        creationTimeStamp = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.screen_edit_route_layout, container, false);
        assert fragmentView != null;
        scrollView = (ScrollView) fragmentView.findViewById(R.id.route_edit_scroll_view);
        routeEditView = (RouteEditView) fragmentView.findViewById(R.id.content1);
        routeEditView.setController(this);
        // The view reads the route through this fragment as its controller, so setController must
        // come first.
        routeEditView.fillUpRouteView();
        this.fragmentView = fragmentView;
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getBaseActivity().prepareActionBar(getController(), true, R.string.route_screen_my_route_title, Integer.MIN_VALUE, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each registration made here (back observer, subscriptions, receiver, swipe-ignore view)
        // is undone in onPause, so the two methods must stay paired.
        getController().addOnBackObserver(this);
        // The subscriptions run only after the service task is loaded.
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                subscribe(getFragmentTag());
                getBaseActivity().subscribeToLocationUpdates(RouteEditingFragment.this, getFragmentTag());
            }
        });

        // The filter covers both reply actions. Broadcasts sent while the fragment is paused are
        // not received.
        getBaseActivity().registerReceiver(googleResultReceiver, new IntentFilter("ACTION_JOURNEY_RESULT") {
            {
                addAction("ACTION_ADDRESS_RESULT");
            }
        });

        getController().addSwipeIgnoreView(getView());
        // Runs after the receiver is registered, so replies to the requests this triggers can be
        // received.
        updateRoutePointsIfNeeded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mapFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void updateRoutePointsIfNeeded() {
        // Each key is applied once and then removed, so a later resume does not move the point
        // back. A is applied before B, so when both keys are present, setting B requests a
        // duration with the new A already in place.
        if (getArguments().containsKey(EXTRA_POINT_A)) {
            LatLng loc = getArguments().getParcelable(EXTRA_POINT_A);
            changePoint(1, loc);
            getArguments().remove(EXTRA_POINT_A);
        }

        if (getArguments().containsKey(EXTRA_POINT_B)) {
            LatLng loc = getArguments().getParcelable(EXTRA_POINT_B);
            changePoint(2, loc);
            getArguments().remove(EXTRA_POINT_B);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unsubscribe(getFragmentTag());
        getBaseActivity().unsubscribeToLocationUpdates(getFragmentTag());
        // Storing both routes in the arguments is what lets onCreate rebuild the editing state.
        if (initialRoute != null) {
            getArguments().putParcelable(EXTRA_ROUTE, initialRoute);
        }

        getArguments().putParcelable(EXTRA_TEMP_ROUTE, tempRoute);
        getController().removeSwipeIgnoreView(getView());
        getBaseActivity().unregisterReceiver(googleResultReceiver);
        getController().removeOnBackObserver(this);
    }

    @Override
    public void onSaveClick() {
        // Routes the form's save button into validation and submission.
        createOrUpdateRoute();
    }

    @Override
    public boolean isUpdating() {
        // True while any address or duration reply for the current points is still outstanding.
        return pointAAddressIsUpdating || pointBAddressIsUpdating || durationTimeIsUpdating;
    }

    @Override
    public boolean hasAddressA() {
        // True only when the start point has a non-empty name; the receiver blanks the name when
        // no address was found.
        Route_16 r = getTempRoute();
        return r != null && r.getStartPoint() != null && !TextUtils.isEmpty(r.getStartPoint().getName());
    }

    @Override
    public boolean hasAddressB() {
        Route_16 r = getTempRoute();
        return r != null && r.getEndPoint() != null && !TextUtils.isEmpty(r.getEndPoint().getName());
    }

    private void createOrUpdateRoute() {
        // The dialog stays up only during the synchronous comparison.
        Dialog waitingDialog = getBaseActivity().dialogModel().getWaitingDialog(false);
        waitingDialog.setTitle(getString(R.string.route_checking_data));
        waitingDialog.show();
        boolean routeWasChanged = routeWasChanged();
        waitingDialog.dismiss();
        // An unchanged existing route is not sent; the screen is simply closed.
        if (routeWasChanged) {
            int errorMessageId = -1;
            int errorMessageTitle = R.string.route_edit_error_title;
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            boolean isRegular = tempRoute.isRegular();
            // A date of -1 means no date has been chosen.
            boolean isDateDefined = tempRoute.getDate() > -1;
            // A one-off date counts as past only after one full day (86400000 ms) beyond it. For
            // example, with date D, now = D + 86399999 gives -1, not past; now = D + 86400001
            // gives 1, past.
            boolean isDateInPast = (currentTimeInMillis - (tempRoute.getDate() + 86400000L)) > 0;
            RoutePoint_16 p1 = tempRoute.getStartPoint();
            RoutePoint_16 p2 = tempRoute.getEndPoint();
            double lat1 = p1.getLatitude();
            double lon1 = p1.getLongitude();
            double lat2 = p2.getLatitude();
            double lon2 = p2.getLongitude();
            // The checks run in order and the first failure wins: empty name, A unset, B unset, no
            // departure on either point, regular without dates, one-off without a date, one-off in
            // the past, then distance under 1 km.
            if (TextUtils.isEmpty(tempRoute.getName().trim())) {
                errorMessageId = R.string.route_error_empty_route_name;
            } else if (lat1 != Double.MAX_VALUE && lon1 != Double.MAX_VALUE) {
                if (lat2 != Double.MAX_VALUE && lon2 != Double.MAX_VALUE) {
                    if (p1.getDeparture() == -1 && p2.getDeparture() == -1) {
                        errorMessageId = R.string.route_error_empty_time;
                    } else if (tempRoute.isRegular() && tempRoute.getDatesList().isEmpty()) {
                        errorMessageId = R.string.route_error_regular_without_dates;
                    } else if (!tempRoute.isRegular() && tempRoute.getDate() == -1) {
                        errorMessageId = R.string.route_error_once_without_date;
                    } else if (!isRegular && isDateDefined && isDateInPast){
                        // A past one-off date reuses the missing-date message.
                        errorMessageId = R.string.route_error_once_without_date;
                    } else {
                        float[] distance = new float[1];
                        // distanceBetween writes the distance in meters into distance[0]; for
                        // example, points about 600 m apart produce the under-1-km error.
                        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
                        if (distance[0] < 1000) {
                            errorMessageId = R.string.route_error_distance_less_one_km;
                        }
                    }
                } else {
                    errorMessageId = R.string.route_error_wrong_b;
                }
            } else {
                errorMessageId = R.string.route_error_wrong_a;
            }

            if (errorMessageId != -1) {
                // Opens the form so the invalid field is visible behind the error dialog.
                if (!routeDrawerIsOpened()) {
                    routeDrawerAnimate(true);
                }
                getBaseActivity().dialogModel().getButtonDialog(
                        getString(errorMessageTitle),
                        getString(errorMessageId),
                        new String[]{getString(R.string.common_yes)}, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBaseActivity().dialogModel().dismiss();
                            }
                        }).show();
            } else {
                // This waiting dialog is closed by dismissDialog in mClient once the server
                // answers.
                dialogModel().getWaitingDialog().show();
                Route_16 r = getTempRoute();
                // Stores the default locale's country code in lower case, for example "US" becomes
                // "us".
                r.setLocale(Locale.getDefault().getCountry().toLowerCase());
                // Only an initial route with a real server id is updated; every other case is sent
                // as a create, and both results go to mClient.
                if (initialRoute != null && initialRoute.getId() != -1) {
                    addTask(mClient, getFragmentTag(), new UpdateRouteCommand(
                            getBaseActivity(),
                            LoginInfoDAO.getToken(),
                            r.getId(),
                            r.getName(),
                            r.isVisible(),
                            r.isRegular(),
                            r.getDate(),
                            r.getDates(),
                            r.getDuration(),
                            r.getRoutePoints(),
                            r.getComment(),
                            r.getCost(),
                            r.getSeatCount(),
                            r.isFooter()));
                } else {
                    addTask(mClient, getFragmentTag(), new CreateRouteCommand(
                            getBaseActivity(),
                            LoginInfoDAO.getToken(),
                            r.getName(),
                            r.isVisible(),
                            r.isRegular(),
                            r.getDate(),
                            r.getDates(),
                            r.getDuration(),
                            r.getRoutePoints(),
                            r.getComment(),
                            r.getCost(),
                            r.getSeatCount(),
                            r.isFooter()));
                }
            }
        } else {
            getController().popFragment();
        }
    }

    private boolean routeDrawerIsOpened() {
        // The form's scroll view acts as the drawer, and its visibility is the drawer state.
        return scrollView.getVisibility() == View.VISIBLE;
    }

    /**
     * Closing the drawer also shows the long-press hint, but only while an activity is attached.
     */
    private void routeDrawerAnimate(boolean open) {
        scrollView.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.route_long_press_hint, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Always returns 0, so the camera padding and the centering offset add nothing from it.
     */
    private int routeDrawerGetHandleGetHeight() {
        return 0;
    }

    /**
     * A route with no initial version or an id of -1 always counts as changed. Otherwise the point
     * coordinates, departures and names are compared, then the route name, comment, duration,
     * cost, seat count and footer flag. Only if all of these match are the calendar fields
     * checked: the dates for a regular route or the single date for a one-off. A switch between
     * regular and one-off in either direction counts as a change.
     */
    private boolean routeWasChanged() {
        boolean result = false;
        if (initialRoute == null || initialRoute.getId() == -1) {
            result = true;
        } else {
            RoutePoint_16 initps = initialRoute.getStartPoint();
            RoutePoint_16 initpe = initialRoute.getEndPoint();
            RoutePoint_16 tempps = tempRoute.getStartPoint();
            RoutePoint_16 temppe = tempRoute.getEndPoint();
            boolean notCalendarModeFieldsAreSame = initps.getLatitude() == tempps.getLatitude() &&
                    initps.getLongitude() == tempps.getLongitude() &&
                    initps.getDeparture() == tempps.getDeparture() &&
                    TextUtils.equals(initps.getName(), tempps.getName()) &&
                    TextUtils.equals(initps.getNameEn(), tempps.getNameEn()) &&
                    initpe.getLatitude() == temppe.getLatitude() &&
                    initpe.getLongitude() == temppe.getLongitude() &&
                    initpe.getDeparture() == temppe.getDeparture() &&
                    TextUtils.equals(initpe.getName(), temppe.getName()) &&
                    TextUtils.equals(initpe.getNameEn(), temppe.getNameEn()) &&
                    initialRoute.getName().equals(tempRoute.getName()) &&
                    TextUtils.equals(initialRoute.getComment(), tempRoute.getComment()) &&
                    initialRoute.getDuration() == tempRoute.getDuration() &&
                    initialRoute.getCost() == tempRoute.getCost() &&
                    initialRoute.getSeatCount() == tempRoute.getSeatCount() &&
                    initialRoute.isFooter() == tempRoute.isFooter();
            if (notCalendarModeFieldsAreSame) {
                boolean calendarModeFieldsAreSame;
                if (initialRoute.isRegular()) {
                    calendarModeFieldsAreSame = tempRoute.isRegular() && tempRoute.getDates().equals(initialRoute.getDates());
                } else if (tempRoute.isRegular()) {
                    result = true;
                    calendarModeFieldsAreSame = false;
                } else {
                    calendarModeFieldsAreSame = initialRoute.getDate() == tempRoute.getDate();
                }
                if (!calendarModeFieldsAreSame) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Handles the results of the create, update and delete commands. On success, a created or
     * updated route is saved locally; then a create opens the sharing dialog and an update closes
     * the screen. A delete removes the local copy and pops two fragments. A parsed response with
     * error code 6 also deletes the local copy, when there is one, and pops twice.
     */
    private SuperCommand.Client mClient = new SuperCommand.Client() {
        @Override
        public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
            ServerSuperCommand ssc = (ServerSuperCommand) sc;
            BaseResponse2 response = ssc.getBaseResponse2();

            // handleError returns true when it treated the result as an error, so only unhandled
            // results reach this branch.
            if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
                if (sc instanceof CreateRouteCommand || (sc instanceof UpdateRouteCommand)) {
                    RouteResponse rr = (RouteResponse) response;
                    Route_16 route = rr.getRoute();

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The local write is skipped when the fragment has no activity, and the UI
                        // steps below also require the fragment to be added.
                        RouteDAO_16.createOrUpdateRoute(route);
                    }

                    if (isAdded() && route != null) {
                        dismissDialog();

                        if (sc instanceof CreateRouteCommand) {
                            showSharingDialog(route);
                        } else {
                            getController().popFragment();
                        }
                    }
                } else if (sc instanceof DeleteRouteCommand) {
                    // initialRoute is non-null here because the delete menu item exists only for
                    // an initial route.
                    RouteDAO_16.deleteRouteById(initialRoute.getId());
                    dismissDialog();

                    ISliding controller = getController();
                    controller.popFragment();
                    controller.popFragment();
                }
            } else if (isRequestAndParsingSuccess) {
                if (response.getErrorCode() == 6) {
                    if (initialRoute != null) {
                        RouteDAO_16.deleteRouteById(initialRoute.getId());
                    }
                    dismissDialog();

                    ISliding controller = getController();
                    controller.popFragment();
                    controller.popFragment();
                }
            }
        }
    };


    /**
     * The positive button replaces this screen with a SharingFragment built from the route's id,
     * its two points and a share message. The negative button and cancelling only close this
     * screen. Any other button throws.
     */
    private void showSharingDialog(final Route_16 route) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getController().popFragment();
                        LatLng loc1 = new LatLng(route.getStartPoint().getLatitude(), route.getStartPoint().getLongitude());
                        LatLng loc2 = new LatLng(route.getEndPoint().getLatitude(), route.getEndPoint().getLongitude());
                        SharingFragment frag = SharingFragment.newInstance(LoginInfoDAO.getCurrentUserId(),
                                route.getId(), getMessageToShare(route, UserDAO_16.getCurrentUser()), loc1, loc2);
                        ((ISliding)getController()).pushFragment(frag, false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        getController().popFragment();
                        break;
                    default:
                        throw new RuntimeException("showSharingDialog ");
                }
            }
        };

        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getController().popFragment();
            }
        };


        View cars = View.inflate(getActivity(), R.layout.sharing_dialog_cars_view, null);

        Dialog dialog = dialogModel().getButtonDialog(R.string.sharing_dialog_title,
                R.string.sharing_dialog_message,
                cars,
                new int[]{R.string.sharing_dialog_yes, R.string.sharing_dialog_no}, true, listener, onCancel);
        dialog.show();
    }

    /**
     * Picks the driver or passenger template depending on whether the user has a car, then fills
     * in the route name, user name, user id, and start and end names.
     */
    protected String getMessageToShare(Route_16 route, User_16 user) {
        return getString(user.userHasCar() ? R.string.route_details_my_sharing_message_driver :
                        R.string.route_details_my_sharing_message_passenger,

                route.getName(), user.getName(), user.getId(),
                route.getStartPoint().getName(), route.getEndPoint().getName());
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onMapClick(LatLng point) {
        // A tap on the map closes the form so the map can be used.
        hideDrawer();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        hideDrawer();
        // Returning false keeps the map's default marker behaviour, such as showing the info
        // window.
        return false;
    }

    private void hideDrawer() {
        if (routeDrawerIsOpened()) {
            routeDrawerAnimate(false);
        }
    }

    @Override
    public void onMapLongClick(LatLng point) {
        hideDrawer();
        // Closes the form first, then places a point where the user pressed.
        handleLongClick(point);
    }

    @Override
    public void onGoogleMapAvailable() {
        setCamToCurrentPosition();
        checkIfMapReady();
    }

    private void setCamToCurrentPosition() {
        // Needs both the map and the service; the camera moves to the last location LocationHelper
        // reported.
        if (getGoogleMap() != null && getService() != null) {
            double latitude = getService().getLocationHelper().getLastLat();
            double longitude = getService().getLocationHelper().getLastLng();
            LatLng pos = new LatLng(latitude, longitude);
            GoogleMap gMap = getGoogleMap();
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, ZOOM_INITIAL));
        }
    }

    /**
     * Map setup continues only once both the service and the map exist.
     */
    private void checkIfMapReady() {
        if (getService() != null) {
            if (getGoogleMap() != null) {
                onServiceAndMapReady();
            }
        }
    }

    /**
     * Turns on the my-location layer and the listeners. If both points are set, it adds both
     * markers and, after 50 ms so the view has a size, fits the camera to them with padding of 10
     * percent of the view's shorter side; for example, a 1080×1920 view gets 108 px. The form is
     * opened after 50 ms either way.
     */
    private void onServiceAndMapReady() {
        ServerService ss = this.getService();
        if (ss != null) {
            LocationHelper lh = ss.getLocationHelper();
            if (lh != null) {
                Route_16 holderWithData = null;
                if (tempRoute != null) {
                    holderWithData = tempRoute;
                } else if (initialRoute != null) {
                    holderWithData = initialRoute;
                }
                getGoogleMap().setMyLocationEnabled(true);
                getGoogleMap().getUiSettings().setMyLocationButtonEnabled(true);
                getGoogleMap().setOnMarkerDragListener(this);
                getGoogleMap().setOnMarkerClickListener(this);
                getGoogleMap().setOnCameraChangeListener(this);
                if (holderWithData != null) {
                    RoutePoint_16 p1 = holderWithData.getStartPoint();
                    RoutePoint_16 p2 = holderWithData.getEndPoint();

                    // Markers are added only when all four coordinates are set; with just one
                    // point set, neither marker is drawn until a long-click or form action places
                    // it.
                    if (p1.getLatitude() != Double.MAX_VALUE && p1.getLongitude() != Double.MAX_VALUE &&
                            p2.getLatitude() != Double.MAX_VALUE && p2.getLongitude() != Double.MAX_VALUE) {
                        Marker marker1 = addMarker(p1.getLatitude(), p1.getLongitude(), 1);
                        markers[0] = marker1;
                        Marker marker2 = addMarker(p2.getLatitude(), p2.getLongitude(), 2);
                        markers[1] = marker2;
                        fragmentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                debug.log(String.format("View is null %b", getView() == null));
                                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(Utils.getLatLngBounds(markers[0].getPosition(), markers[1].getPosition()), (int) Math.max(Math.min(getView().getWidth(), getView().getHeight()) * 0.1, routeDrawerGetHandleGetHeight())));
                            }
                        }, 50);
                    }
                }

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
    public void setMapFragment(SupportMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public GoogleMap getGoogleMap() {
        // Depends on setMapFragment having been called; getMap may return null before the map is
        // ready, which the callers check.
        return getMapFragment().getMap();
    }

    @Override
    public void onLocationChanged(double lat, double lng) {

    }

    /**
     * In mode -1 a three-item dialog asks for the point. Item 0 places B, item 1 places A, and
     * item 2 has no case, so it just closes the dialog. In modes 1 or 2 the point is placed
     * without asking.
     */
    private void handleLongClick(final LatLng point) {
        if (mode == -1) {
            final CharSequence[] items = {getActivity().getString(R.string.route_screen_dialog_to), getActivity().getString(R.string.route_scree_dialog_from), getActivity().getString(R.string.route_dialog_cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            createBMarker(point);
                            break;
                        case 1:
                            createAMarker(point);
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (mode == 1) {
                createAMarker(point);
            } else {
                createBMarker(point);
            }
        }
    }

    /**
     * Reopens the form 500 ms after a point is placed from an A or B form action.
     */
    private void openDrawerDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                routeDrawerAnimate(true);
            }
        }, 500);
    }

    /**
     * Reuses the existing A marker when there is one, so at most one A marker exists, and hides
     * its info window because the title is about to change.
     */
    private void createAMarker(LatLng point) {
        Marker markerA = markers[0];
        if (markerA == null) {
            markerA = addMarker(point.latitude, point.longitude, 1);
            markers[0] = markerA;
        } else {
            markerA.setPosition(new LatLng(point.latitude, point.longitude));
        }
        markerA.hideInfoWindow();
        changePoint(1, point);
    }

    /**
     * Same as createAMarker for point B, using markers[1] and point type 2.
     */
    private void createBMarker(LatLng point) {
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
     * Any move invalidates the duration (-1) and the names. The point shows raw coordinates with
     * an empty second line until the address reply arrives. A duration request is sent only when
     * the other point is already set. The address request goes out before the coordinates change,
     * but its reply is handled later through the receiver, by which time it is compared against
     * the new values.
     */
    private void changePoint(int pointType, LatLng latLng) {
        tempRoute.setDuration(-1);
        getAddress(pointType, latLng);
        RoutePoint_16 pt1 = tempRoute.getStartPoint();
        RoutePoint_16 pt2 = tempRoute.getEndPoint();
        if (pointType == 1) {
            pt1.setName("");
            pt1.setNameEn("");
            pt1.setLatitude(latLng.latitude);
            pt1.setLongitude(latLng.longitude);
            routeEditView.setAText(new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), latLng.latitude, latLng.longitude), ""});
            pointAAddressIsUpdating = true;
            if (pt2.getLatitude() != Double.MAX_VALUE && pt2.getLongitude() != Double.MAX_VALUE) {
                obtainJourneyDuration();
            }
        } else {
            pt2.setName("");
            pt2.setNameEn("");
            pt2.setLatitude(latLng.latitude);
            pt2.setLongitude(latLng.longitude);
            routeEditView.setBText(new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), latLng.latitude, latLng.longitude), ""});
            pointBAddressIsUpdating = true;
            if (pt1.getLatitude() != Double.MAX_VALUE && pt1.getLongitude() != Double.MAX_VALUE) {
                obtainJourneyDuration();
            }
        }

        // A placement that began from the A or B form action reopens the form and returns to
        // asking mode.
        if (mode != -1) {
            openDrawerDelayed();
            mode = -1;
        }
    }

    /**
     * The icon and title depend on the point type, and the title is taken from the point's current
     * names. Markers are draggable so that onMarkerDragEnd can move points.
     */
    private Marker addMarker(double lat, double lng, int pointType) {
        GoogleMap googleMap = this.getGoogleMap();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(pointType == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.route_point_a)
                : BitmapDescriptorFactory.fromResource(R.drawable.route_point_b));
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.title(RouteUtils.getMarkerTitle(pointType == 1 ? tempRoute.getStartPoint() : tempRoute.getEndPoint()));
        markerOptions.draggable(true);
        Marker marker = googleMap.addMarker(markerOptions);
        return marker;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // The info window is hidden at drag start, since its title would no longer fit the new
        // position.
        marker.hideInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Markers are identified by id against the A and B entries; a marker that matches neither is
     * ignored.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        String id = marker.getId();
        Marker markerA = markers[0];
        Marker markerB = markers[1];
        if (markerA != null && markerA.getId().equals(id)) {
            changePoint(1, marker.getPosition());
        } else if (markerB != null && markerB.getId().equals(id)) {
            changePoint(2, marker.getPosition());
        }
    }

    /**
     * Projects the point to screen coordinates, shifts it down by half the handle height (0 here),
     * and animates the camera to the shifted point over 1000 ms.
     */
    private void centeringPoint(LatLng latLng) {
        GoogleMap gm = getGoogleMap();
        if (gm != null) {
            Projection projection = gm.getProjection();
            Point screenLocation = projection.toScreenLocation(latLng);
            screenLocation.y += (routeDrawerGetHandleGetHeight() / 2);
            LatLng offsetTarget = projection.fromScreenLocation(screenLocation);
            gm.animateCamera(CameraUpdateFactory.newLatLng(offsetTarget), 1000, null);
        }
    }

    /**
     * Sends both current points with the listener id; the receiver accepts the reply only if these
     * coordinates are still current.
     */
    private void obtainJourneyDuration() {
        GoogleHelperService.sendGetJourneyDurationIntent(getBaseActivity(), creationTimeStamp,
                tempRoute.getStartPoint().getLatitude(), tempRoute.getStartPoint().getLongitude(),
                tempRoute.getEndPoint().getLatitude(), tempRoute.getEndPoint().getLongitude());
        durationTimeIsUpdating = true;
        routeEditView.updateSaveButtonState();
    }

    /**
     * Marks the point's address as pending and refreshes the save button so it reflects the new
     * state.
     */
    private void getAddress(int pointType, LatLng latLng) {
        GoogleHelperService.sendGetAddressIntent(getBaseActivity(), creationTimeStamp,
                latLng.latitude, latLng.longitude, pointType);
        if (pointType == 1) {
            pointAAddressIsUpdating = true;
        } else {
            pointBAddressIsUpdating = true;
        }
        routeEditView.updateSaveButtonState();
    }

    /**
     * Closes the form, which shows the long-press hint, and centers on A if A is set. It then sets
     * mode 1 so the next long-click moves A without asking.
     */
    @Override
    public void onPointAViewPressed() {
        routeDrawerAnimate(false);
        double lat = tempRoute.getStartPoint().getLatitude();
        double lon = tempRoute.getStartPoint().getLongitude();
        if (lat != Double.MAX_VALUE && lon != Double.MAX_VALUE) {
            LatLng latLng = new LatLng(lat, lon);
            centeringPoint(latLng);
        }
        mode = 1;

    }

    @Override
    public void onPointBViewPressed() {
        routeDrawerAnimate(false);
        double lat = tempRoute.getEndPoint().getLatitude();
        double lon = tempRoute.getEndPoint().getLongitude();
        if (lat != Double.MAX_VALUE && lon != Double.MAX_VALUE) {
            LatLng latLng = new LatLng(lat, lon);
            centeringPoint(latLng);
        }
        mode = 2;
    }

    @Override
    public Route_16 getTempRoute() {
        return tempRoute;
    }

    @Override
    public Route_16 getInitRoute() {
        return initialRoute;
    }

    @Override
    public void showErrorDateDialog() {
        dialogModel().getErrorToast(getString(R.string.route_edit_wrong_date)).show();
    }

    /**
     * Returns true, consuming Back, only when the form was closed and is now reopened; with the
     * form open it returns false so Back is handled elsewhere.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (!routeDrawerIsOpened()) {
            routeDrawerAnimate(true);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The delete confirmation sends DeleteRouteCommand for initialRoute; this item exists
            // only for an initial route, because of onCreateOptionsMenu.
            case R.id.ab_cross:
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                addTask(mClient, getFragmentTag(), new DeleteRouteCommand(getActivity(), LoginInfoDAO.getToken(), initialRoute.getId()));
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                Dialog confirmDialog = dialogModel().getButtonDialog(R.string.dialogs_delete_question,
                        R.string.route_edit_confirm_text,
                        new int[]{R.string.common_yes, R.string.common_no}, true, onClickListener);
                confirmDialog.show();
                break;
            case android.R.id.home:
                // Home first reopens a closed form and consumes the press.
                if (!routeDrawerIsOpened()) {
                    routeDrawerAnimate(true);
                    break;
                }
                // drawer already open: fall through to the default handling
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete menu is offered only when an initial route was passed in.
        if (initialRoute != null) {
            inflater.inflate(R.menu.route_editing_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

}
