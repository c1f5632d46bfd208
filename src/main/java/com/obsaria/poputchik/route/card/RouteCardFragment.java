/*
 * Loads one route by id and draws it into views. onStart calls loadRoute only while no route is
 * cached, and each successful reply is kept in mRoute and passed to showRoute. showRoute picks a
 * TemplateMethod for the route, clears and refills the seat and comment containers, and lets the
 * template set the seats title and the action button. The action button either sends a request and
 * then reloads, or opens the incoming requests. mRoute and mTemplate outlive the view, so a
 * recreated view is redrawn without a new request.
 */
package com.obsaria.poputchik.route.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.request.SendRequestCommand;
import com.obsaria.poputchik.api.route.GetRouteCardCommand;
import com.obsaria.poputchik.api.route.RouteResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.profile.ProfileFragment;
import com.obsaria.poputchik.requests.Request2Fragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingFragment;
import com.obsaria.poputchik.slide.ISliding;
import com.google.android.gms.maps.model.LatLng;

/**
 * The route card of the older screens: loads the card of one route (GetRouteCardCommand) and shows
 * its name, points, owner, seats (SeatView), the action button and the comments (RouteCommentView).
 * The TemplateMethod chosen for the route decides the texts and the button; "send bid" and "pick
 * up" send a request, "N in bids" opens the incoming requests. Share opens the sharing screen.
 */
public class RouteCardFragment extends BaseFragment<ISliding> {
    /**
     * The route id is passed in the arguments Bundle, so it is still there when the fragment is
     * recreated.
     */
    private static final String ARG_ROUTE_ID = "route_id";

    /**
     * mRoute is null until the first load succeeds; the owner click and share() check it for null
     * before use. mTemplate is set in showRoute whenever mRoute is shown.
     */
    private int mRouteId;
    private Route_16 mRoute;
    private TemplateMethod mTemplate;

    private TextView tvName;
    private TextView tvPoints;
    private TextView tvOwner;
    private TextView tvSeatsTitle;
    private LinearLayout llSeats;
    private Button btnAction;
    private Button btnShare;
    private LinearLayout llComments;

    public static RouteCardFragment newInstance(int routeId) {
        RouteCardFragment fragment = new RouteCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROUTE_ID, routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built with newInstance, because getArguments() would be null
        // otherwise.
        mRouteId = getArguments().getInt(ARG_ROUTE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_route_card_v16, container, false);
        tvName = (TextView) view.findViewById(R.id.tvRouteCardName);
        tvPoints = (TextView) view.findViewById(R.id.tvRouteCardPoints);
        tvOwner = (TextView) view.findViewById(R.id.tvRouteCardOwner);
        tvSeatsTitle = (TextView) view.findViewById(R.id.tvRouteCardSeatsTitle);
        llSeats = (LinearLayout) view.findViewById(R.id.llRouteCardSeats);
        btnAction = (Button) view.findViewById(R.id.btnRouteCardAction);
        btnShare = (Button) view.findViewById(R.id.btnRouteCardShare);
        llComments = (LinearLayout) view.findViewById(R.id.llRouteCardComments);

        tvOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoute != null) {
                    ProfileFragment.showProfileFragment(getController(), mRoute.getOwnerId(), false);
                }
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the button's tag, so whatever sets the button's state
                // must store a BlueButtonState there, or this cast fails.
                onActionClicked((BlueButtonState) v.getTag());
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // When the view is rebuilt, for example on returning from a pushed screen, the cached
        // route is drawn again without a server call.
        if (mRoute != null) {
            showRoute(mRoute);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes with the same fragment tag that addTask uses, and onStop unsubscribes with
        // it, so the two calls stay paired across starts and stops.
        subscribe(getFragmentTag());
        getBaseActivity().prepareActionBar(getController(), true, getString(R.string.old_route_card_title), Integer.MIN_VALUE, true, false);
        // Loads only while no route is cached; a refresh calls loadRoute directly.
        if (mRoute == null) {
            loadRoute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribe(getFragmentTag());
    }

    @Override
    protected void onRefreshClicked() {
        loadRoute();
    }

    private void loadRoute() {
        showProgress(true);
        addTask(new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                // The reply can arrive after the fragment is detached, and touching views or the
                // controller then would fail, so the result is dropped.
                if (!isAdded()) return;
                showProgress(false);
                // The reply is read only when handleError reports no error. It assumes sc is a
                // ServerSuperCommand whose reply is a RouteResponse.
                if (!handleError(sc, requestParsingSuccess, dialogModel())) {
                    mRoute = ((RouteResponse) ((ServerSuperCommand) sc).getBaseResponse2()).getRoute();
                    showRoute(mRoute);
                }
            }
        }, getFragmentTag(), new GetRouteCardCommand(getActivity(), LoginInfoDAO.getToken(), mRouteId));
    }

    private void showRoute(Route_16 route) {
        // A template is chosen for each shown route, and putMeFirstInCompanions runs before the
        // seat loop below so that the reordered companions decide the seat order.
        mTemplate = TemplateMethod.newInstance(route);
        mTemplate.putMeFirstInCompanions(route);

        tvName.setText(route.getName());
        tvPoints.setText(route.getStartPoint().getName() + " \u2192 " + route.getEndPoint().getName());
        tvOwner.setText(route.getOwner().getName());

        mTemplate.prepSeatsTitleText(route, tvSeatsTitle);
        // Clearing the containers first keeps repeated showRoute calls, after a refresh or a sent
        // request, from adding duplicate views. For example, 2 companions and 1 free seat give 3
        // SeatViews, the last with a null user.
        llSeats.removeAllViews();
        SeatView.SeatViewListener seatListener = new SeatView.SeatViewListener() {
            @Override
            public void onSeatClicked(User_16 user, boolean isEditing) {
                // Empty seats carry a null user, so tapping one does nothing.
                if (user != null) {
                    ProfileFragment.showProfileFragment(getController(), user.getId(), false);
                }
            }
        };
        for (User_16 companion : route.getCompanions()) {
            addSeat(companion, seatListener);
        }
        for (int i = 0; i < route.getFreeSeatCount(); i++) {
            addSeat(null, seatListener);
        }

        mTemplate.prepActionButtonState(route, btnAction);

        llComments.removeAllViews();
        RouteCommentView.RouteRouteCommentViewListener commentListener = new RouteCommentView.RouteRouteCommentViewListener() {
            @Override
            public void onAvatarClicked(RouteCommentView routeCommentView) {
                // Each comment view carries its comment as its tag, which is how the avatar click
                // finds the author.
                RouteComment_16 comment = (RouteComment_16) routeCommentView.getTag();
                ProfileFragment.showProfileFragment(getController(), comment.getAuthorId(), false);
            }

            @Override
            public void onActionMenuClicked(RouteCommentView routeCommentView) {
            }
        };
        for (RouteComment_16 comment : route.getComments()) {
            RouteCommentView commentView = new RouteCommentView(getActivity());
            commentView.setTag(comment);
            commentView.setRouteComment(comment);
            // The comment menu is hidden, and its callback below does nothing.
            commentView.setMenuVisible(false);
            commentView.setListener(commentListener);
            llComments.addView(commentView);
        }
    }

    private void addSeat(User_16 user, SeatView.SeatViewListener listener) {
        SeatView seat = new SeatView(getActivity());
        seat.setUser(user);
        seat.setListener(listener);
        llSeats.addView(seat);
    }

    private void onActionClicked(BlueButtonState state) {
        // SEND_BID and PICK_UP send the same request with an empty text. On success the route is
        // reloaded so the button shows the new state. ANY_IN_BIDS opens the incoming requests, and
        // any other state does nothing.
        if (state == BlueButtonState.SEND_BID || state == BlueButtonState.PICK_UP) {
            showProgress(true);
            addTask(new SuperCommand.Client() {
                @Override
                public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                    if (!isAdded()) return;
                    showProgress(false);
                    if (!handleError(sc, requestParsingSuccess, dialogModel())) {
                        loadRoute();
                    }
                }
            }, getFragmentTag(), new SendRequestCommand(getActivity(), LoginInfoDAO.getToken(), mRouteId, ""));
        } else if (state == BlueButtonState.ANY_IN_BIDS) {
            getController().pushFragment(Request2Fragment.newInstance(), false);
        }
    }

    private void share() {
        // Sharing needs a loaded route; because mTemplate is set whenever mRoute is, the template
        // call below is reached only after showRoute.
        if (mRoute == null) return;
        LatLng loc1 = new LatLng(mRoute.getStartPoint().getLatitude(), mRoute.getStartPoint().getLongitude());
        LatLng loc2 = new LatLng(mRoute.getEndPoint().getLatitude(), mRoute.getEndPoint().getLongitude());
        String message = mTemplate.getMessageToShare(getActivity(), UserDAO_16.getCurrentUser(), mRoute);
        getController().pushFragment(SharingFragment.newInstance(LoginInfoDAO.getCurrentUserId(), mRoute.getId(), message, loc1, loc2), false);
    }
}
