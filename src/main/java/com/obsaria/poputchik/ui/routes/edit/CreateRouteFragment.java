/*
 * Create-route screen built on the shared route edit fragment. Saving sends a CreateRouteRequest;
 * a guest user is asked to log in first, and the request is sent after login. On success a sharing
 * dialog offers two choices: continue, which closes this screen, or share, which closes it and
 * opens a sharing screen for the new route.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.CreateRouteRequest;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.navigation.NavigationFragmentInterface;
import com.obsaria.poputchik.ui.sharing.SharingFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CreateRouteFragment extends BaseRouteEditFragment implements NavigationFragmentInterface {
    public static final int KEY_ROUTE_CREATE = 2020;

    public static CreateRouteFragment newInstance() {
        return new CreateRouteFragment();
    }

    /**
     * Prefills the editor by storing the name and both points under the "name", "point_a" and
     * "point_b" argument keys.
     */
    public static CreateRouteFragment newInstance(String routeName, RoutePoint startPoint, RoutePoint endPoint) {
        CreateRouteFragment frag = new CreateRouteFragment();
        Bundle args = new Bundle();
        args.putString("name", routeName);
        putObjectToArgs(args, "point_a", startPoint);
        putObjectToArgs(args, "point_b", endPoint);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public boolean routeIsChanged(boolean isFooter, String routeName, RoutePoint pointA, RoutePoint pointB, Integer time, Integer seatCount, boolean mRegular, List<Integer> repeat, Long date, String description) {
        // Returns true whatever the arguments, so a route being created always counts as changed.
        return true;
    }

    @Override
    public void onSaveButtonClick(final int id, final boolean isFooter, final String name, final List<RoutePoint> pointsList, final int duration, final int seatCount, final boolean regular, final String repeat, final long date, final String description, final int mEventId) {
        // A guest is shown the login dialog, and the request is sent only from onLoggedIn; if
        // login never completes, nothing is sent.
        if (User.isCurrentUserGuest()) {
            LoginFragment.newInstance().setListener(new LoginFragment.SimpleLoginDialogListener() {
                @Override
                public void onLoggedIn() {
                    executeCreateRouteCommand(id, isFooter, name, pointsList, duration, seatCount, regular, repeat, date, description, mEventId);
                }
            }).show(getChildFragmentManager());
        } else {
            executeCreateRouteCommand(id, isFooter, name, pointsList, duration, seatCount, regular, repeat, date, description, mEventId);
        }

    }

    private void executeCreateRouteCommand(int id, boolean isFooter, String name, List<RoutePoint> pointsList, int duration, int seatCount, boolean mRegular, String repeat, long date, String description, int mEventId) {
        // An event id of -1 is sent as null, so the request carries no event; the listener is tied
        // to a cache key made from KEY_ROUTE_CREATE.
        executeOrContinueRequestNoCache(new CreateRouteRequest(name, false, mRegular, date, repeat, duration, pointsList, description, seatCount, isFooter, mEventId == -1 ? null : mEventId), getOrCreateCacheKey(KEY_ROUTE_CREATE),
                new PToastedRequestListener<Route>(this) {
                    @Override
                    public void onSuccess(final Route response) {
                        // The dialog closes over the created route returned by the request, so the
                        // share branch can use its id and endpoints.
                        final MessageDialog fr = MessageDialog.newInstance(getString(R.string.sharing_dialog_title), getString(R.string.sharing_dialog_message), R.layout.sharing_dialog_cars_view);
                        fr.setButtons(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                // continue button
                                                case 6:
                                                    // Continue: the dialog is dismissed and this screen
                                                    // is popped.
                                                    dialog.dismiss();
                                                    popFragment();
                                                    break;
                                                // share button
                                                case 7:
                                                    // Share: this screen is popped first, then a sharing
                                                    // screen is pushed with the current user id, the new
                                                    // route id, a message built from the user and the
                                                    // route, and the route's start and end coordinates.
                                                    dialog.dismiss();
                                                    popFragment();
                                                    pushFragment(SharingFragment.newInstance(PSessionInfo.getInstance().getCurrentUserId(), response.getId(), SharingFragment.getMessageToShare(getActivity(), PSessionInfo.getInstance().getCurrentUser(), response),
                                                                    new LatLng(response.getStartPoint().getLatitude(), response.getStartPoint().getLongitude()),
                                                                    new LatLng(response.getEndPoint().getLatitude(), response.getEndPoint().getLongitude()))
                                                    );
                                                    break;
                                            }
                                        }
                                    },
                                MessageDialog.getContinueBtn(getActivity()),
                                MessageDialog.getShareBtn(getActivity())).show(getChildFragmentManager());
                    }
                }
        );
    }

    @Override
    public String getTitle(Context ctx) {
        // The title is a fixed string resource.
        return ctx.getString(R.string.route_screen_my_route_title);
    }
}
