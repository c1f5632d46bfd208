/*
 * Lets the user place one route endpoint on a map and returns it to the hosting activity. onStart
 * reads both points and which one is being edited from the arguments, draws the existing markers,
 * and wires up map taps, long taps and marker drags. Each of those moves the edited marker and
 * calls resolvePoint, which first looks up an address and then, when both endpoints are known, a
 * travel duration. Every path through those request listeners ends in onResolvePoint, which puts
 * the point, the which-point value, the duration and the footer flag in a result intent and
 * finishes the activity.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.api.google.GoogleGetRoutesRequest;
import com.obsaria.poputchik.api.google.GoogleLocationAddressResponse;
import com.obsaria.poputchik.api.google.GoogleRoutesResponse;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.map.CameraPositionInfo;
import com.obsaria.poputchik.ui.map.SupportSearchMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class ChooseRoutePointFragment extends SupportSearchMapFragment implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener {
    public static final String KEY_POINT_A = "point_a";
    public static final String KEY_POINT_B = "point_b";
    public static final String KEY_WHICH_POINT = "which";
    public static final String KEY_IS_FOOTER = "is_driver";
    public static final String KEY_RESULT_POINT = "result_point";
    public static final String KEY_RESULT_DURATION = "result_duration";
    public static final int KEY_RESOLVE_ADDRESS = 2552;
    public static final int KEY_RESOLVE_DURATION = 2553;
    public static final int WHICH_A = 1;
    public static final int WHICH_B = 2;
    /**
     * Each pair holds a position in first and a display name in second.
     */
    private RoutePointNamePair mPointA, mPointB;
    private Marker mMarkerA, mMarkerB;
    private int mWhich;

    @Override
    protected boolean isAutoPositioningEnabled() {
        // The camera is placed by onStart instead of moving automatically.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPointA = getArg(KEY_POINT_A, RoutePointNamePair.class);
        mPointB = getArg(KEY_POINT_B, RoutePointNamePair.class);
        // The value is unboxed into an int; the hosting activity always supplies one, defaulting
        // to WHICH_A.
        mWhich = getArg(KEY_WHICH_POINT, Integer.class);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (mPointA != null) {
                    // Only the marker of the point being edited is drawn as draggable.
                    mMarkerA = drawStartMarker(map, mPointA.first, mPointA.second, mWhich == WHICH_A);
                }
                if (mPointB != null) {
                    mMarkerB = drawEndMarker(map, mPointB.first, mPointB.second, mWhich == WHICH_B);
                }
                Toast.makeText(getActivity(), (mWhich == WHICH_A ? R.string.chose_a_point_message : R.string.chose_b_point_message), Toast.LENGTH_SHORT).show();
                map.setOnMarkerDragListener(ChooseRoutePointFragment.this);
                map.setOnMapLongClickListener(ChooseRoutePointFragment.this);
                map.setOnMapClickListener(ChooseRoutePointFragment.this);
                CameraPositionInfo cameraPositionInfo = PSessionInfo.getInstance().getCameraPositionInfo();
                // Zoom 17 is used unless a camera position was saved in the session, in which case
                // its zoom wins.
                float zoom = 17;
                if (cameraPositionInfo != null) {
                    zoom = cameraPositionInfo.getZoom();
                }
                // The camera centres on the edited point if it already exists; otherwise it
                // returns to the previous position or the current location.
                if (mWhich == WHICH_A && mPointA != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(mPointA.first, zoom));
                } else if (mWhich == WHICH_B && mPointB != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(mPointB.first, zoom));
                } else {
                    animateToPreviousPositionOrCurrentLocation(map);
                }
            }
        });
    }

    @Override
    protected View getCover(Context ctx) {
        return new View(ctx);
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        // Taps made while a request is running are ignored.
        if (isBusy())
            return;
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                redrawPoint(googleMap, latLng);
                resolvePoint(googleMap, latLng);
            }
        });
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        // A long tap is handled exactly like a tap.
        if (isBusy())
            return;
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                redrawPoint(googleMap, latLng);
                resolvePoint(googleMap, latLng);
            }
        });
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The drag has already moved the marker, so only the lookup is needed.
                resolvePoint(googleMap, marker.getPosition());
            }
        });
    }

    @Override
    protected void onBusy(boolean isBusy) {
        // Only the edited marker's draggability follows the busy state; the other marker keeps its
        // state as drawn.
        if (mMarkerA != null) {
            if (mWhich == WHICH_A) {
                mMarkerA.setDraggable(!isBusy);
            }
        }
        if (mMarkerB != null) {
            if (mWhich == WHICH_B) {
                mMarkerB.setDraggable(!isBusy);
            }
        }
    }

    private void redrawPoint(GoogleMap map, LatLng point) {
        if (mWhich == WHICH_A) {
            if (mMarkerA != null) {
                mMarkerA.remove();
            }
            // The old marker is removed and a fresh one is drawn with an empty label, since the
            // address is not known yet.
            mMarkerA = drawStartMarker(map, point, "", true);
        } else {
            if (mMarkerB != null) {
                mMarkerB.remove();
            }
            mMarkerB = drawEndMarker(map, point, "", true);
        }
    }

    private void resolvePoint(GoogleMap map, final LatLng inPoint) {
        // The Location only carries coordinates for the request; its provider name is empty.
        final Location location = new Location("");
        location.setLatitude(inPoint.latitude);
        location.setLongitude(inPoint.longitude);

        // The map listeners are cleared so that no further taps or drags start another lookup.
        // They are not restored, because each listener outcome below ends in onResolvePoint, which
        // finishes the activity.
        map.setOnMarkerDragListener(null);
        map.setOnMapLongClickListener(null);
        map.setOnMapClickListener(null);
        executeOrContinueRequestNoCache(new GoogleGetLocationAddressRequest(getString(R.string.GOOGLE_SERVER_API_KEY), location, Locale.getDefault().getLanguage()),
                getOrCreateCacheKey(KEY_RESOLVE_ADDRESS), new PToastedRequestListener<GoogleLocationAddressResponse>(this) {
                    @Override
                    public void onSuccess(GoogleLocationAddressResponse response) {
                        if (!response.isOK()) {
                            onFailure(response);
                        } else {
                            // The route runs from A to B, with the newly picked location replacing
                            // the edited end: editing B with A known gives A to the new point. If
                            // the other end is unknown, from or to stays null.
                            Location from = null;
                            Location to = null;
                            if (mWhich == WHICH_A) {
                                from = location;
                            } else if (mPointA != null) {
                                from = new Location("") {{
                                    setLatitude(mPointA.first.latitude);
                                    setLongitude(mPointA.first.longitude);
                                }};
                            }
                            if (mWhich == WHICH_B) {
                                to = location;
                            } else if (mPointB != null) {
                                to = new Location("") {{
                                    setLatitude(mPointB.first.latitude);
                                    setLongitude(mPointB.first.longitude);
                                }};
                            }
                            // An empty address falls back to the unresolved-address string.
                            final String address = TextUtils.isEmpty(response.getAddress()) ? getString(R.string.unresolved_address) : response.getAddress();
                            final RoutePointNamePair point = RoutePointNamePair.create(inPoint, address);
                            // Without both ends no duration is requested, and the result carries
                            // -1.
                            if (from != null && to != null) {
                                executeOrContinueRequestNoCache(
                                        new GoogleGetRoutesRequest(getString(R.string.GOOGLE_SERVER_API_KEY), from, to),
                                        getOrCreateCacheKey(KEY_RESOLVE_DURATION), new PToastedRequestListener<GoogleRoutesResponse>(ChooseRoutePointFragment.this) {
                                            @Override
                                            public void onSuccess(GoogleRoutesResponse response) {
                                                // An empty routes list counts as a failure, so the
                                                // point is still returned, with duration -1.
                                                if (!response.isOK() || response.getRoutes().size() == 0) {
                                                    onFailure(response);
                                                } else {
                                                    onResolvePoint(point, response.getDurationForRoute(0));
                                                }
                                            }

                                            @Override
                                            public void onFailure(PResponse responseBase) {
                                                onResolvePoint(point, -1);
                                            }
                                        });
                            } else {
                                onResolvePoint(point, -1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(PResponse responseBase) {
                        // The point is returned with a placeholder name; the 0 duration becomes -1
                        // in onResolvePoint.
                        onResolvePoint(RoutePointNamePair.create(inPoint, getString(R.string.unresolved_address)), 0);
                    }
                });
    }

    private void onResolvePoint(RoutePointNamePair point, int duration) {
        Activity activity = getActivity();
        Intent result = new Intent();
        result.putExtra(KEY_WHICH_POINT, mWhich);
        result.putExtra(KEY_RESULT_POINT, point);
        // Any non-positive duration is stored as -1: 0 gives -1, while 540 stays 540.
        result.putExtra(KEY_RESULT_DURATION, duration <= 0 ? -1 : duration);
        // The footer flag is passed back unchanged, or false if it is absent.
        result.putExtra(KEY_IS_FOOTER, getArg(KEY_IS_FOOTER, Boolean.class, false));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public String getTrackedScreenName() {
        // The screen name joins the tracking label with the start-point or end-point label, chosen
        // by mWhich.
        return getString(R.string.track_choose_route_point_fragment) + " : " + getString(mWhich == WHICH_A ? R.string.start_point : R.string.end_point);
    }
}
