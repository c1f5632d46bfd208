/*
 * Lets the user choose one or more networks with toggle buttons, edit a message and share it
 * together with a snapshot of a small map that shows two route points. onCreate takes the message
 * and both points from the arguments, and onCreateView wires the views and draws the points on a
 * fixed, rotated map. Each checked toggle puts a SharingHelper from the host
 * SharingEnabledActivity into a map keyed by button id. A Share click takes a snapshot of the map,
 * then shareNext runs the chosen helpers one at a time, each listener callback starting the next,
 * and the screen closes about a second after the last one.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SharingFragment extends NavigationFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_ROUTE_ID = "route_id";
    private static final String ARG_MESSAGE  = "message";
    private static final String ARG_LOC1     = "loc1";
    private static final String ARG_LOC2     = "loc2";

    private EditText mtEtMessage;
    private Button mtBtnShare;
    private ToggleButton mtToggleTW;
    private MapView vgMap;

    /**
     * Both ids stay -1 when the fragment has no arguments; otherwise onCreate reads them from the
     * bundle.
     */
    private int mUserId = -1;
    private int mRouteId = -1;
    private String mMessage;
    private LatLng mLoc1;
    private LatLng mLoc2;

    /**
     * Keyed by toggle button id, so unchecking a button removes exactly its helper; HashMap keeps
     * no fixed order, so the order in which networks are shared is unspecified.
     */
    private Map<Integer, SharingHelper> mSharingHelperMap = new HashMap<>();
    /**
     * Map snapshot taken on the Share click and passed to every helper by shareNext.
     */
    private Bitmap mImage;
    /**
     * Helper whose share call is running; onError reads its name to build mErrorMessage.
     */
    private SharingHelper mCurrentHelper;
    /**
     * Comma-separated names of the helpers that failed in the current run, null while none has
     * failed; null at the end of the run counts as success.
     */
    private String mErrorMessage;
    /**
     * Set on the first Share click so that later clicks are ignored.
     */
    private boolean isBusy;

    public SharingFragment() { }

    /**
     * Puts every value into the arguments bundle so it survives the system recreating the
     * fragment; onCreate reads them back.
     */
    public static SharingFragment newInstance(int userId, int routeId, String message,
                                              LatLng loc1, LatLng loc2) {
        SharingFragment fragment = new SharingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_ROUTE_ID, routeId);
        args.putString(ARG_MESSAGE, message);
        args.putParcelable(ARG_LOC1, loc1);
        args.putParcelable(ARG_LOC2, loc2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Text saved by onSaveInstanceState (the user's edit) takes priority; the argument message
        // is used only when nothing was saved.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(ARG_MESSAGE);
        }

        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getInt(ARG_USER_ID);
            mRouteId = args.getInt(ARG_ROUTE_ID);
            if (mMessage == null) {
                mMessage = args.getString(ARG_MESSAGE);
            }
            mLoc1 = args.getParcelable(ARG_LOC1);
            mLoc2 = args.getParcelable(ARG_LOC2);
        }
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.sharing_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_sharing, container, false);
        mtEtMessage = (EditText)v.findViewById(R.id.etMessage);
        vgMap = (MapView)v.findViewById(R.id.vMap);
        mtToggleTW = (ToggleButton)v.findViewById(R.id.tbShareTW);

        // Rechecks the length on every edit, so making the text too long while Twitter is checked
        // unchecks that toggle and drops its helper.
        mtEtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                checkTweetLength(editable.toString());
            }
        });

        mtEtMessage.setText(mMessage);

        // All four toggles share one listener, and onCheckedChanged tells them apart by view id.
        for (Integer id : new Integer[]{
                R.id.tbShareVK, R.id.tbShareFB, R.id.tbShareTW, R.id.tbShareGPlus}) {
            ((ToggleButton)v.findViewById(id)).setOnCheckedChangeListener(this);
        }

        mtBtnShare = (Button)v.findViewById(R.id.btnShare);
        mtBtnShare.setOnClickListener(this);
        // MapView needs its host to forward every lifecycle call, starting with onCreate here; the
        // overrides below pass on resume, pause, destroy, save and low-memory.
        if (vgMap != null) {
            vgMap.onCreate(savedInstanceState);
        }
        // Markers and camera are set only when Maps initialization succeeds; otherwise the map
        // stays empty.
        int result = MapsInitializer.initialize(getActivity());
        if(result == ConnectionResult.SUCCESS) {
            showRoutePointsOnMap();
        }

        return v;
    }

    /**
     * Returns false, shows a toast with the overflow count and unchecks the Twitter toggle when
     * the message is too long; returns true when Twitter is unchecked or the text fits. Unchecking
     * calls onCheckedChanged again with false, which removes the Twitter helper.
     */
    private boolean checkTweetLength(String message) {
        boolean result = true;
        if (mtToggleTW.isChecked()) {
            // number of characters over the 140-character limit
            int len = TwitterSharingHelper.getActualTweetLength(message, true) - 140 + 2;
            if (len > 0) {
                Toast.makeText(getActivity(), getString(R.string.sharing_tweet_too_long, len),
                        Toast.LENGTH_LONG).show();
                mtToggleTW.setChecked(false);
                result = false;
            }
        }

        return result;
    }

    private void showRoutePointsOnMap() {
        final Bitmap marker = ((BitmapDrawable)(getResources()
                .getDrawable(R.drawable.pin_a))).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Sizes of the pin in pixels: the padding is the horizontal margin kept when zooming, and
        // the shift is the upward nudge applied at the end.
        final int padding = marker.getWidth() * 2;
        final int shift = marker.getHeight() / 2;
        // The callbacks keep this view, since onDestroyView clears vgMap.
        final MapView mapView = vgMap;

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                map.addMarker(new MarkerOptions()
                        .position(mLoc1)
                        .icon(BitmapDescriptorFactory.fromBitmap(marker)));

                map.addMarker(new MarkerOptions()
                        .position(mLoc2)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b)));

                if(PermissionHelper.checkForPermission(getActivity(),
                        PermissionHelper.getMapPermissions(), false)) {
                    map.setMyLocationEnabled(false);
                }

                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false);

                // Returning true consumes marker taps, so tapping a pin does nothing, not even the
                // default info window or recentering.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });
                // The camera math needs the view's size in pixels, so it waits for a layout pass;
                // the listener removes itself so the work runs only once.
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(mLoc1);
                        builder.include(mLoc2);
                        LatLngBounds bounds = builder.build();
                        // With zero padding both points first fit the view edges; their screen
                        // positions are then used to measure the route.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

                        // rotate the map along the route and zoom it to fit the view width
                        Projection pr = map.getProjection();
                        Point p1 = pr.toScreenLocation(mLoc1);
                        Point p2 = pr.toScreenLocation(mLoc2);
                        float dx = p2.x - p1.x;
                        float dy = p2.y - p1.y;
                        // Reversing the vector when point 1 lies right of point 2 makes dx
                        // non-negative, so atan2 stays between -90 and 90 degrees and the route is
                        // never turned upside down.
                        if (p1.x > p2.x) {
                            dx = -dx;
                            dy = -dy;
                        }
                        // Route angle in degrees plus a random offset from -5 up to 5, used below
                        // as the camera bearing.
                        float angle = (float)(Math.atan2(dy, dx) * 180 / Math.PI + Math.random() * 10 - 5);
                        float dist = (float)Math.sqrt(dx * dx + dy * dy);
                        // Ratio of the wanted length (view width minus padding) to the current
                        // length; zoom changes by log2 of it because each zoom level doubles the
                        // scale. Example: width 1080 and a 60 px pin give padding 120, so a dist
                        // of 480 gives a ratio of 2 and zoom +1.
                        float scaleChange = (float)(mapView.getWidth() - padding) / dist;
                        CameraPosition prev = map.getCameraPosition();
                        CameraPosition current = new CameraPosition(prev.target,
                                (float)(prev.zoom + Math.log(scaleChange) / Math.log(2)), prev.tilt, angle);

                        map.moveCamera(CameraUpdateFactory.newCameraPosition(current));
                        // Moves the camera up by half the pin height in pixels.
                        map.moveCamera(CameraUpdateFactory.scrollBy(0, - shift));
                    }
                });

                marker.recycle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (vgMap != null) {
            vgMap.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (vgMap != null) {
            vgMap.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Setting vgMap to null makes the other lifecycle calls and onClick skip the map once the
        // view is gone.
        if (vgMap != null) {
            vgMap.onDestroy();
            vgMap = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (vgMap != null) {
            vgMap.onSaveInstanceState(outState);
        }
        // Saves the edited text so that onCreate restores it instead of the argument message.
        outState.putString(ARG_MESSAGE, mtEtMessage.getText().toString());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (vgMap != null) {
            vgMap.onLowMemory();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time so that the cast to SharingEnabledActivity in onCheckedChanged
        // holds later.
        if (!(activity instanceof SharingEnabledActivity)) {
            throw new IllegalArgumentException(
                    activity.toString() +
                            " must extend SharingEnabledActivity");
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the asynchronous snapshot, so a double tap starts only one run.
        if (!isBusy) {
            isBusy = true;
            // The message is fixed at click time; later edits do not change what is shared.
            mMessage = mtEtMessage.getText().toString();
            // Sharing starts only from a map snapshot, so nothing is sent when there is no map
            // view.
            if (vgMap != null) {
                vgMap.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                mImage = bitmap;
                                // The listener below reuses this single iterator, so each callback
                                // continues with the helper after the one that just finished.
                                final Iterator<SharingHelper> iterator = mSharingHelperMap.values().iterator();
                                mErrorMessage = null;
                                shareNext(iterator, new SharingHelper.ShareListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        shareNext(iterator, this);
                                    }

                                    @Override
                                    public void onError(String message, boolean isUnrecoverable) {
                                        // Builds a list such as "A, B": the first failure adds no
                                        // separator, and later ones add ", " first. The error text
                                        // is dropped and only the helper name is kept.
                                        mErrorMessage = mErrorMessage != null ? mErrorMessage + ", " : "";
                                        mErrorMessage += mCurrentHelper.getName();
                                        // An error does not stop the run; the remaining helpers
                                        // are still tried.
                                        shareNext(iterator, this);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Called once to start the run and then from each helper callback. It hides the progress
     * indicator, then either starts the next helper with the message, the link string and the
     * snapshot, or, when none remain, reports the result and closes the screen. It does nothing
     * once the fragment has no activity, so callbacks that arrive after leaving the screen end the
     * run.
     */
    public synchronized void shareNext(Iterator<SharingHelper> iterator, SharingHelper.ShareListener listener) {
        Activity activity = getActivity();
        if (activity != null) {
            showProgress(false);
            if (iterator.hasNext()) {
                mCurrentHelper = iterator.next();
                showProgress(true);
                mCurrentHelper.share(mMessage, getString(R.string.route_details_sharing_link),
                        mImage, listener);
            } else {
                // Saving runs only when every helper succeeded.
                if (mErrorMessage == null) {
                    saveSharingToDB();
                }
                Toast.makeText(activity, mErrorMessage != null ?
                                getString(R.string.sharing_error, mErrorMessage) :
                                getString(R.string.sharing_success),
                        Toast.LENGTH_LONG).show();
                // The one-second delay gives the toast time to show before going back.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeScreen();
                    }
                }, 1000);

            }
        }
    }

    private void saveSharingToDB() {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharingEnabledActivity activity = (SharingEnabledActivity)getActivity();
        int id = compoundButton.getId();

        // Each button passes a fixed index to getSharingHelper; checking a button again replaces
        // its entry because the map key is the button id.
        if (isChecked) {
            switch (id) {
                case R.id.tbShareVK:
                    mSharingHelperMap.put(id, activity.getSharingHelper(1));
                    break;
                case R.id.tbShareFB:
                    mSharingHelperMap.put(id, activity.getSharingHelper(2));
                    break;
                case R.id.tbShareTW:
                    // Twitter is added only when the current text fits; otherwise checkTweetLength
                    // unchecks the toggle, which calls this method again with false.
                    if (checkTweetLength(mtEtMessage.getText().toString())) {
                        mSharingHelperMap.put(id, activity.getSharingHelper(3));
                    }
                    break;
                case R.id.tbShareGPlus:
                    mSharingHelperMap.put(id, activity.getSharingHelper(4));
                    break;
            }
        } else {
            mSharingHelperMap.remove(id);
        }

        // The Share button is enabled only while at least one helper is chosen.
        mtBtnShare.setEnabled(!mSharingHelperMap.isEmpty());
    }

    public static String getMessageToShare(Context ctx, User user, Route route) {
        // Someone else's route (not the current user's) gets the "others" text. For the owner,
        // isFooter picks the passenger text and otherwise the driver text. Format arguments in
        // order: route name, user name, user id, start point name, end point name.
        return ctx.getString(route.getOwnerId() != PSessionInfo.getInstance().getCurrentUserId() ?
                R.string.route_details_others_sharing_message :
                !route.isFooter() ?
                        R.string.route_details_my_sharing_message_driver :
                        R.string.route_details_my_sharing_message_passenger,
                route.getName(),
                user.getName(),
                user.getId(),
                route.getStartPoint().getName(),
                route.getEndPoint().getName());
    }

    private void closeScreen() {
        // Guards against the delayed call running after the fragment has been removed.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }
}
