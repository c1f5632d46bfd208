/*
 * Shows one event's card: a header with the event's image, time, address, description and action
 * buttons, a spinner of start locations with nearby drivers' and passengers' routes, and below it
 * a paged list of the event's subscribers. The event passed as an argument is drawn at once, then
 * replaced by the server copy that runGetEventCardRequest fetches; EventListener rebinds the
 * header on every event response. onStart seeds the location spinner with the device's last known
 * position and resolves its address through a Google geocoding request. Choosing a spinner entry
 * fires two nearest-route searches, one for drivers and one for passengers, that share one
 * listener. Subscribing, unsubscribing and route creation go through dialogs and
 * CreateRouteFragment.
 */
package com.obsaria.poputchik.ui.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.events.EventSubscribeRequest;
import com.obsaria.poputchik.api.events.EventUnsubscribeRequest;
import com.obsaria.poputchik.api.events.GetEventCardRequest;
import com.obsaria.poputchik.api.events.GetEventSubscribersRequest;
import com.obsaria.poputchik.api.events.QuartetUsersAdapter;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.api.google.GoogleLocationAddressResponse;
import com.obsaria.poputchik.api.route.FindNearestRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.api.user.UserListResponse;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.AbstractAdapter;
import com.obsaria.poputchik.ui.common.PaginationListFragment;
import com.obsaria.poputchik.ui.dialogs.EventSharingDialog;
import com.obsaria.poputchik.ui.dialogs.SimpleListDialog;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.map.NearestRouteView;
import com.obsaria.poputchik.ui.map.NearestRoutesViewPager;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.ChooseRoutePointActivity;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.routes.edit.RoutePointNamePair;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.EventAvatarView;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.utils.JSONPair;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.obsaria.poputchik.utils.TrackUtils;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Proc1;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

public class EventCardFragment extends PaginationListFragment<User, QuartetUsersAdapter,
        UserListResponse, GetEventSubscribersRequest> implements
        User.OnUserClick, Route.OnRouteClickListener {

    /**
     * Request code for ChooseRoutePointActivity; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int REQUEST_POINT = 2020;
    public static final String ARG_EVENT = "event";
    /**
     * The KEY_ constants are passed to getOrCreateCacheKey, so each kind of request has its own
     * key and one kind never takes over another's listener.
     */
    public static final int KEY_SUBSCRIBE = 8846;
    public static final int KEY_UNSUBSCRIBE = 8845;
    public static final int KEY_GET_EVENT_CARD = 8847;
    public static final int KEY_GET_NEAREST_DRIVERS = 8850;
    public static final int KEY_GET_NEAREST_FOOTERS = 8392;
    public static final int KEY_GET_SUBSCRIBERS = 8899;
    private EventAvatarView mAvatar;

    private Spinner mLocation;
    private ImageView mImage;
    private TextView mName, mTime, mMembers, mAddress, mDescription, mMessagesCounter;
    private View mSearch;
    private ViewUtils.ViewsGroup buttonsGroup;
    private Event mEvent;
    /**
     * Stays false until the first event response from the server, so the buttons shown for the
     * argument's possibly stale copy are limited to the search row.
     */
    private boolean mEventUpdated = false;
    private LocationAdapter mLocationAdapter;
    private ViewUtils.ViewsGroup nearestGroup;
    private ViewUtils.ViewsGroup drivers, footers;
    /**
     * Both pager adapters are built with the fragment as their route click listener, so a tapped
     * card ends in onRouteClick.
     */
    private EventNearestRoutesViewPager nearestDrivers = new EventNearestRoutesViewPager(this);
    private EventNearestRoutesViewPager nearestFooters = new EventNearestRoutesViewPager(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mEvent must be set here because prepareListView and onStart both read its id.
        mEvent = getArg(ARG_EVENT,Event.class);
        // Created here rather than in prepareListView so the adapter exists before the header
        // fills it with search history.
        mLocationAdapter = new LocationAdapter(getActivity());
    }

    public static EventCardFragment newInstance(Event e) {
        EventCardFragment fr = new EventCardFragment();
        fr.putArg(ARG_EVENT,e);
        return fr;
    }

    /**
     * Builds the list header once and wires it to the fields that bindEventToView and the
     * nearest-route callbacks update later.
     */
    @Override
    protected void prepareListView(PListView lv) {
        super.prepareListView(lv);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.event_card,null);
        mImage = (ImageView)header.findViewById(R.id.icon_big);
        mAvatar = (EventAvatarView)header.findViewById(R.id.avatar);
        mName = (TextView)header.findViewById(R.id.name);
        mTime = (TextView)header.findViewById(R.id.time);
        mMembers = (TextView)header.findViewById(R.id.members);
        mAddress = (TextView)header.findViewById(R.id.address);
        mDescription = (TextView)header.findViewById(R.id.description);
        mSearch = header.findViewById(R.id.search);
        // buttonsGroup holds go, add-route and share, so one showById call picks which of them
        // appear.
        buttonsGroup = new ViewUtils.ViewsGroup(header.findViewById(R.id.go),header.findViewById(R.id.add_route),header.findViewById(R.id.share));
        // nearestGroup switches between the route sections, the be-first prompt and the
        // incorrect-location notice.
        nearestGroup = new ViewUtils.ViewsGroup(header.findViewById(R.id.header),header.findViewById(R.id.drivers),header.findViewById(R.id.footers),header.findViewById(R.id.be_first),header.findViewById(R.id.incorrect));
        drivers = new ViewUtils.ViewsGroup(header.findViewById(R.id.nearest_drivers_pager),header.findViewById(R.id.nearest_drivers_progress));
        footers = new ViewUtils.ViewsGroup(header.findViewById(R.id.nearest_footers_pager),header.findViewById(R.id.nearest_footers_progress));
        drivers.get(R.id.nearest_drivers_pager,NearestRoutesViewPager.class).setAdapter(nearestDrivers);
        footers.get(R.id.nearest_footers_pager,NearestRoutesViewPager.class).setAdapter(nearestFooters);
        mLocation = (Spinner)header.findViewById(R.id.location_spinner);
        // Clearing first keeps a rebuilt header from listing saved locations twice.
        mLocationAdapter.clear();
        // Loads the saved search locations for this event id, kept in the order
        // SearchHistoryItem.COMPARATOR defines.
        mLocationAdapter.addAll(
                PSessionInfo.getInstance().getSearchHistory(mEvent.getId()),
                SearchHistoryItem.COMPARATOR);
        mLocation.setAdapter(mLocationAdapter);
        mLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // INCORRECT items mark an unknown position, so picking one starts no search; any
                // other entry runs both nearest-route requests from its start point. A Spinner
                // also reports its initial selection, so the first entry is searched without a
                // tap.
                if (mLocationAdapter.getItem(i).getType() != SearchHistoryItem.Type.INCORRECT)
                    runGetNearestRoutesRequest(mLocationAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        lv.addHeaderView(header);
        lv.setDividerHeight(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws the cached copy before any server reply; buttons stay limited until mEventUpdated
        // is set and the event has not yet started.
        bindEventToView(mEvent,mEventUpdated&&mEvent.getStartTime()>=System.currentTimeMillis());
        // The reply comes back to EventListener with mResetList false, so refreshing the card does
        // not reset the subscriber list.
        runGetEventCardRequest(mEvent.getId());

        // Matches a current-location entry whose address has already been resolved; "..." is the
        // placeholder set before geocoding finishes.
        Func1<SearchHistoryItem,Boolean> oldItemSearcher = new Func1<SearchHistoryItem, Boolean>() {
            @Override
            public Boolean call(SearchHistoryItem searchHistoryItem) {
                return searchHistoryItem.getType()== SearchHistoryItem.Type.CURRENT_LOCATION&&
                        !searchHistoryItem.getAddress().equals("...");
            }
        };

        // Location lookup runs only when no resolved current-location entry exists, so returning
        // to the screen does not geocode again.
        if (!mLocationAdapter.getItems().any(oldItemSearcher)) {
            LocationManager mgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria crit = new Criteria();
            // Passing true restricts the choice to enabled providers; null means none is enabled.
            String bestProvider = mgr.getBestProvider(crit, true);

            // Without map permissions nothing is added here, and the spinner shows only saved and
            // route entries.
            if (PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false)) {
                if (bestProvider != null && mgr.getLastKnownLocation(bestProvider) != null) {
                    Location loc = mgr.getLastKnownLocation(bestProvider);
                    SearchHistoryItem oldItem = mLocationAdapter.getItems().first(oldItemSearcher);
                    // When no old entry is found a new CURRENT_LOCATION item is built, going from
                    // the device position to the event location with "..." as its address.
                    final SearchHistoryItem currentLocation = oldItem != null ? oldItem :
                            new SearchHistoryItem(mEvent.getId(),
                                    new LatLng(loc.getLatitude(), loc.getLongitude()),
                                    mEvent.getLocation(),
                                    "...", SearchHistoryItem.Type.CURRENT_LOCATION);
                    // Removing before adding keeps a single current-location entry and re-sorts it
                    // into place with COMPARATOR.
                    mLocationAdapter.removeItem(currentLocation);
                    mLocationAdapter.add(currentLocation,SearchHistoryItem.COMPARATOR);
                    // Turns the coordinates into a street address in the device language; the
                    // result is written into the same item object the spinner holds, so
                    // notifyDataSetChanged is enough to redraw it.
                    executeOrContinueRequestNoCache(
                            new GoogleGetLocationAddressRequest(
                                    getString(R.string.GOOGLE_SERVER_API_KEY),
                                    loc,
                                    Locale.getDefault().getLanguage()),
                            getOrCreateCacheKey(20202),
                            new PRequestListener<GoogleLocationAddressResponse>(this){

                                @Override
                                public void onSuccess(GoogleLocationAddressResponse response) {
                                    // A response that is not OK leaves "..." in place; an OK
                                    // response with an empty address shows the undefined-location
                                    // text.
                                    if(response.isOK()) {
                                        currentLocation.setAddress(
                                                TextUtils.isEmpty(response.getAddress())?
                                                        getString(R.string.undefined_current_location):
                                                        response.getAddress());
                                        mLocationAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(PResponse error) {
                                    // On failure the entry is still labelled, so the spinner never
                                    // keeps showing the placeholder after an error.
                                    currentLocation.setAddress(
                                            getString(R.string.undefined_current_location)
                                    );
                                    mLocationAdapter.notifyDataSetChanged();
                                }
                            }
                    );
                } else if (mLocationAdapter.isEmpty()) {
                    // Reached only with permission granted, no last known position and an empty
                    // spinner; an INCORRECT item from the event location to itself fills the
                    // spinner, and onItemSelected ignores it.
                    SearchHistoryItem currentLocation = new SearchHistoryItem(mEvent.getId(),mEvent.getLocation(),mEvent.getLocation(),getString(R.string.undefined_current_location), SearchHistoryItem.Type.INCORRECT);
                    mLocationAdapter.removeItem(currentLocation);
                    mLocationAdapter.add(currentLocation,SearchHistoryItem.COMPARATOR);
                    // Shows the incorrect-location notice under the section header in place of
                    // route results.
                    nearestGroup.showById(R.id.incorrect, R.id.header);
                }
            }
        }
    }

    @Override
    protected QuartetUsersAdapter createAdapter(Context ctx) {
        return new QuartetUsersAdapter(getActivity(),this);
    }

    @Override
    protected void prepareEmptyView(EmptyView ev) {
        ev.setText(getString(R.string.no_subscribers));
    }

    @Override
    public GetEventSubscribersRequest createPaginationCommand(int key, int from, int count, int mode) {
        // Converts an offset into a 1-based page number: with count 16, from 0 gives page 1 and
        // from 32 gives page 3. count must not be zero.
        return new GetEventSubscribersRequest(mEvent.getId(), from / count + 1, count);
    }

    @Override
    public int getPaginationCommandKey(int id, int onscreenPosition, int pageSize, int mode) {
        // Every page uses the same key, so page requests for subscribers share one slot.
        return KEY_GET_SUBSCRIBERS;
    }

    @Override
    protected FragmentPaginationController createPaginationController() {
        // The comparator returns 0 for every pair, treating all users as equal, so the order the
        // server returns is what the list shows.
        return new FragmentPaginationController(16, 1, 0, new Comparator<User>() {
            @Override
            public int compare(User user, User user2) {
                return 0;
            }
        });
    }

    /**
     * Copies an event into the header views, rebuilds the spinner's route entries and picks the
     * buttons; it runs from onStart and from each EventListener success.
     */
    private synchronized void bindEventToView(final Event event, boolean showButtons) {
        if (!TextUtils.isEmpty(event.getAvatarUrl())) {
            // Without an avatar URL the avatar view keeps whatever it showed before.
            mAvatar.loadEventAvatar(event);
        }
        DisplayMetrics m = getResources().getDisplayMetrics();
        // Sizes the image at 16:9 from a ninth of the screen width: a 1080 px wide screen gives
        // part 120 and a 1920 x 1080 bitmap, which centerCrop then fills into the view.
        int part = m.widthPixels / 9;
        Picasso.with(getActivity())
                .load(AvatarView.buildInternalPath(event.getImageUrl()))
                .resize(part * 16, part * 9)
                .centerCrop()
                .error(R.drawable.events_empty_view)
                .placeholder(R.drawable.events_empty_view)
                .into(mImage);
        mName.setText(getString(R.string.event_name_pattern,event.getName()));
        // Drops the previous ROUTE entries before adding the current ones, so repeated binds do
        // not pile up duplicates.
        mLocationAdapter.getItems().where(new Func1<SearchHistoryItem, Boolean>() {
            @Override
            public Boolean call(SearchHistoryItem searchHistoryItem) {
                return searchHistoryItem.getType()== SearchHistoryItem.Type.ROUTE;
            }
        }).foreach(new Proc1<SearchHistoryItem>() {
            @Override
            public void call(SearchHistoryItem searchHistoryItem) {
                mLocationAdapter.removeItem(searchHistoryItem);
            }
        });
        event.getMyEventRoutes().foreach(new Proc1<Route>() {
            @Override
            public void call(Route route) {
                // Each of the user's routes to this event becomes a spinner entry that searches
                // from that route's start point to the event.
                mLocationAdapter.add(new SearchHistoryItem(event.getId(), route.getStartPoint().getLocation(), event.getLocation(), route.getStartPoint().getName(), SearchHistoryItem.Type.ROUTE), SearchHistoryItem.COMPARATOR);
            }
        });
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.event_time_pattern));
        // An end time of -1 makes the card show only the start time; otherwise both times appear
        // as a range.
        if (mEvent.getEndTime() != -1) {
            mTime.setText(String.format("%s - %s", format.format(event.getStartTime()), format.format(event.getEndTime())));
        } else {
            mTime.setText(format.format(event.getStartTime()));
        }
        mMembers.setText(getString(R.string.members_pattern, event.getMembersCount()));
        mAddress.setText(event.getAddress());
        mDescription.setText(getString(R.string.description_pattern, mEvent.getDescription()));
        // Hides the description line when the event has no description, rather than showing the
        // pattern with an empty value.
        mDescription.setVisibility(TextUtils.isEmpty(mEvent.getDescription()) ? View.GONE : View.VISIBLE);
        // Only a fresh server copy of an event that has not started gets role-based buttons: an
        // own event with routes gets share and search, an own event without routes gets add-route,
        // anyone else gets go.
        if (!showButtons) {
            buttonsGroup.showById(R.id.search);
        } else {
            if (event.isMyEvent() && event.hasMyRoutes()) buttonsGroup.showById(R.id.share, R.id.search);
            else if (event.isMyEvent()) buttonsGroup.showById(R.id.add_route);
            else buttonsGroup.showById(R.id.go);
        }
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackUtils.trackClick(EventCardFragment.this,"Поиск маршрута");

                // Item keys 0 and 1 select drivers or passengers; their labels carry the current
                // counts from mEvent.
                SimpleListDialog.ChooseList items = new SimpleListDialog.ChooseList(
                        new JSONPair<Integer, String>(
                                0,
                                getString(
                                        R.string.event_search_dialog_drivers,
                                        mEvent.getDriversCount())),
                        new JSONPair<Integer, String>(
                                1,
                                getString(
                                        R.string.event_search_dialog_footers,
                                        mEvent.getFootersCount()))
                );
                SimpleListDialog.newInstance(getActivity(),
                        getString(R.string.event_search_dialog_title), items, items.getClass()
                ).setListener(new SimpleListDialog.SimpleListDialogListener<JSONPair<Integer, String>>() {
                    @Override
                    public void onItemClicked(DialogFragment dialog, int index, JSONPair<Integer, String> item) {

                        TrackUtils.trackOption(EventCardFragment.this,item.second);

                        // The boolean passed to EventMapSearch.newInstance is false for the
                        // drivers choice and true for the passengers choice.
                        switch (item.first) {
                            case 0:
                                pushFragment(EventMapSearch.newInstance(getActivity(), false, mEvent));
                                break;
                            case 1:
                                pushFragment(EventMapSearch.newInstance(getActivity(), true, mEvent));
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show(getChildFragmentManager());
            }
        });
        buttonsGroup.get(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackUtils.trackButton(EventCardFragment.this,view);

                EventSharingDialog.newInstance(mEvent).show(getChildFragmentManager());
            }
        });
        buttonsGroup.get(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isBusy blocks a second subscribe tap while a request is running.
                if (!isBusy()) {

                    TrackUtils.trackButton(EventCardFragment.this,view);

                    // Guests get the login dialog instead of a subscribe request.
                    if (User.isCurrentUserGuest()) LoginFragment.newInstance().show(getFragmentManager());
                    else
                        executeOrContinueRequestNoCache(new EventSubscribeRequest(event.getId()), getOrCreateCacheKey(KEY_SUBSCRIBE), new EventListener(EventCardFragment.this, true));
                }
            }
        });
        buttonsGroup.get(R.id.add_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackUtils.trackButton(EventCardFragment.this,view);

                showCreateRouteChoseDialog();
            }
        });
        // Rebuilds the options menu because its layout and chat counter depend on the event just
        // bound.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Offers driver or passenger and opens ChooseRoutePointActivity with the event as point B,
     * waiting for a start point under REQUEST_POINT.
     */
    private void showCreateRouteChoseDialog() {
        SimpleListDialog.ChooseList items =
                new SimpleListDialog.ChooseList(
                        new JSONPair<Integer, String>(0, getString(R.string.common_driver)),
                        new JSONPair<Integer, String>(
                                1,
                                getString(R.string.common_passenger))
                );
        SimpleListDialog.newInstance(getActivity(),
                getString(R.string.i_will_go_dialog_title), items, items.getClass()
        ).setListener(new SimpleListDialog.SimpleListDialogListener<JSONPair<Integer, String>>() {
            @Override
            public void onItemClicked(DialogFragment dialog, int index, JSONPair<Integer, String> item) {
                switch (item.first) {
                    case 0: {
                        Intent intent = new Intent(getActivity(), ChooseRoutePointActivity.class);
                        // The event's location and name fix the destination, so the user only
                        // picks where the trip starts.
                        intent.putExtra("point_b", new RoutePointNamePair(new LatLng(mEvent.getLocation().latitude,
                                mEvent.getLocation().longitude), mEvent.getName()));
                        intent.putExtra("which", 1);
                        intent.putExtra("is_driver", false);
                        startActivityForResult(intent, REQUEST_POINT);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(getActivity(), ChooseRoutePointActivity.class);
                        intent.putExtra("point_b", new RoutePointNamePair(new LatLng(mEvent.getLocation().latitude,
                                mEvent.getLocation().longitude), mEvent.getName()));
                        intent.putExtra("which", 1);
                        intent.putExtra("is_driver", true);
                        startActivityForResult(intent, REQUEST_POINT);
                        break;
                    }
                }
                dialog.dismiss();
            }
        }).show(getChildFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled pick is passed to super only.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_POINT) {
            RoutePointNamePair point = data.getParcelableExtra("result_point");
            // result_duration is read in seconds and converted to milliseconds, with 0 when the
            // extra is absent.
            int duration = (data.getIntExtra("result_duration", 0)) * 1000;
            // Point A is the place the user picked; point B is the event's address and location,
            // both tagged with the device language.
            RoutePoint pa = new RoutePoint();
            pa.setName(point.second);
            pa.setLongitude(point.first.longitude);
            pa.setLatitude(point.first.latitude);
            pa.setLocale(java.util.Locale.getDefault().getLanguage());
            RoutePoint pb = new RoutePoint();
            pb.setName(mEvent.getAddress());
            pb.setLongitude(mEvent.getLocation().longitude);
            pb.setLatitude(mEvent.getLocation().latitude);
            pb.setLocale(java.util.Locale.getDefault().getLanguage());
            Calendar calendar = Calendar.getInstance();
            // Departure is the event start minus travel time: a 7:00 PM start with 5400 s of
            // travel gives a departure at 5:30 PM.
            calendar.setTimeInMillis(mEvent.getStartTime()-duration);
            // Minutes since 00:00: for 17:30 this gives 17*60+30 = 1050.
            int time = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
            // The route form opens prefilled for a one-time trip on the computed date and time;
            // is_driver is read from the result intent, defaulting to true.
            NavigationFragment fr = CreateRouteFragment.newInstance()
                    .putArg("event_id", mEvent.getId())
                    .putArg("status", data.getBooleanExtra("is_driver", true))
                    .putArg("name", mEvent.getName())
                    .putArg("point_a", pa)
                    .putArg("point_b", pb)
                    .putArg("time", time)
                    .putArg("time_mode", false)
                    .putArg("time_mode_once", calendar.getTimeInMillis())
                    .putArg("locked_fields", new String[]{
                            "point_b",
                            "time_mode_once",
                            "time_mode"
                    });
            pushFragment(fr);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A past event gets the history menu, an own event the owner menu, any other the ordinary
        // menu; each of the three must contain ab_chat_holder, because the chat item is used
        // without a null check.
        inflater.inflate(mEvent.getStartTime()<System.currentTimeMillis()? R.menu.event_history_menu:mEvent.isMyEvent()?R.menu.my_event_menu:R.menu.event_menu,menu);
        MenuItem chat = menu.findItem(R.id.ab_chat_holder);
        // The chat item's action view is this counter; onPrepareOptionsMenu fills in its text.
        mMessagesCounter = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.chat_counter,null);
        mMessagesCounter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        mMessagesCounter.setPadding(padding,0,padding,0);
        mMessagesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackUtils.trackClick(EventCardFragment.this,"Чат");

                // Guests are sent to login; other users open the event chat.
                if (User.isCurrentUserGuest()) LoginFragment.newInstance().show(getChildFragmentManager());
                else pushFragment(EventChatFragment.newInstance(mEvent));
            }
        });
        chat.setActionView(mMessagesCounter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Falls back to the argument when mEvent is not set yet. The counter must exist, so
        // onCreateOptionsMenu has to run first.
        Event event = mEvent!=null?mEvent:getArg(ARG_EVENT,Event.class);
        mMessagesCounter.setText(getString(R.string.chat_counter_pattern,event.getMessagesCount()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.ab_event_author:
                pushFragment(ProfileFragment.newInstance(mEvent.getAutorId()));
                break;
            case R.id.ab_show_map:
                pushFragment(EventMapFragment.newInstance(mEvent));
                break;
            case R.id.ab_add_route:
                showCreateRouteChoseDialog();
                break;
            case R.id.ab_share_event:
                EventSharingDialog.newInstance(mEvent).show(getChildFragmentManager());
                break;
            case R.id.ab_leave_event:
                // Leaving goes through EventListener with a list reset, so the subscriber list and
                // buttons reflect the change.
                executeOrContinueRequestNoCache(new EventUnsubscribeRequest(mEvent.getId()), getOrCreateCacheKey(KEY_UNSUBSCRIBE), new EventListener(this, true));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public String getTitle(Context ctx) {
        return "";
    }

    /**
     * Handles every request that returns an Event, namely card, subscribe and unsubscribe; errors
     * go to the inherited onFailure.
     */
    private class EventListener extends PToastedRequestListener<Event> {
        private boolean mResetList = false;

        public EventListener(Fragment fr, boolean resetList) {
            super(fr);
            mResetList = resetList;
        }

        @Override
        public void onSuccess(Event response) {
            // Replaces the shown event with the server copy before rebinding; buttons appear only
            // if the event has not started.
            showProgressView(false);
            mEvent = response;
            mEventUpdated = true;
            bindEventToView(response,mEventUpdated&&mEvent.getStartTime()>=System.currentTimeMillis());
            if (mResetList) {
                resetList();
            }
            // Only a subscribe reply opens the driver or passenger dialog, so a newly subscribed
            // user is asked for a route next.
            if (response.getRequest() instanceof EventSubscribeRequest) {
                showCreateRouteChoseDialog();
            }
        }
    }

    private void runGetEventCardRequest(int eventId) {
        executeOrContinueRequestNoCache(new GetEventCardRequest(eventId),
                getOrCreateCacheKey(KEY_GET_EVENT_CARD), new EventListener(this, false));
    }

    /**
     * Starts both nearest-route searches for one spinner entry, showing progress in both sections
     * until each reply is handled.
     */
    private void runGetNearestRoutesRequest(final SearchHistoryItem point) {
        PToastedRequestListener<RouteListResponse> listener =
                new PToastedRequestListener<RouteListResponse>(this) {

                    // The flags belong to this one listener, so each new spinner choice starts
                    // with both sections unloaded.
                    private boolean driversLoaded = false;
                    private boolean footersLoaded = false;

                    @Override
                    public void onSuccess(RouteListResponse response) {

                        FindNearestRoutesRequest findNearestRoutesRequest =
                                (FindNearestRoutesRequest) response.getRequest();
                        driversLoaded = driversLoaded || !findNearestRoutesRequest.isFooter();
                        footersLoaded = footersLoaded || findNearestRoutesRequest.isFooter();

                        drivers.get(R.id.nearest_drivers_pager, NearestRoutesViewPager.class).setAdapter(nearestDrivers);
                        footers.get(R.id.nearest_footers_pager, NearestRoutesViewPager.class).setAdapter(nearestFooters);
                        NearestRoutesViewPager.NearestRoutesPagerAdapter adapter = findNearestRoutesRequest.isFooter() ? nearestFooters : nearestDrivers;

                        // Routes owned by the current user are dropped; if nothing else remains
                        // the full list is shown, so a section is never emptied just because its
                        // only routes are the user's own.
                        FunList<Route> notMyRoutes = FunList.newList(response).where(new Func1<Route, Boolean>() {
                            @Override
                            public Boolean call(Route r) {
                                return !r.isMyRoute();
                            }
                        });
                        if (notMyRoutes.isEmpty()) notMyRoutes = FunList.newList(response);
                        // The chosen adapter depends on the request's isFooter flag, so a
                        // passenger reply never fills the drivers pager.
                        adapter.refresh(notMyRoutes, findNearestRoutesRequest.getStartPoint(), null);

                        prepareViews();
                    }

                    // Waits for both replies before changing the layout, so one section is never
                    // hidden while the other still loads.
                    private void prepareViews() {
                        if (driversLoaded && footersLoaded && nearestDrivers.isEmpty() && nearestFooters.isEmpty()) {
                            // уже есть неудачный поиск, показываем кнопку "будьте первым"
                            nearestGroup.showById(R.id.be_first, R.id.header);
                        } else if (driversLoaded && footersLoaded) {
                            // Both sections stay under the header; a section whose list is empty
                            // gets showById with no ids, while a filled one shows its pager.
                            nearestGroup.showById(R.id.footers, R.id.drivers, R.id.header);
                            if (nearestFooters.isEmpty()) {
                                footers.showById();
                            } else {
                                footers.showById(R.id.nearest_footers_pager);
                            }
                            if (nearestDrivers.isEmpty()) {
                                drivers.showById();
                            } else {
                                drivers.showById(R.id.nearest_drivers_pager);
                            }
                        }
                    }

                    // A failure also counts as that kind's reply, so the pair still completes and
                    // a double failure with empty adapters leads to the be-first prompt.
                    @Override
                    public void onFailure(PResponse responseBase) {
                        super.onFailure(responseBase);
                        FindNearestRoutesRequest findNearestRoutesRequest = (FindNearestRoutesRequest) responseBase.getRequest();
                        driversLoaded = driversLoaded || !findNearestRoutesRequest.isFooter();
                        footersLoaded = footersLoaded || findNearestRoutesRequest.isFooter();
                        prepareViews();
                    }
                };
        // Shows both progress views before the requests go out, so old results are not taken for
        // the new search.
        nearestGroup.showById(R.id.footers, R.id.drivers, R.id.header);
        drivers.showById(R.id.nearest_drivers_progress);
        footers.showById(R.id.nearest_footers_progress);
        // The two requests differ only in the isFooter argument and cache key; the shared listener
        // tells their replies apart by that flag.
        executeOrContinueRequestNoCache(
                new FindNearestRoutesRequest(point.startPoint(),point.endPoint(),
                        false, null, null, 1, 5, null, mEvent.getId()),
                getOrCreateCacheKey(KEY_GET_NEAREST_DRIVERS),
                listener
        );

        executeOrContinueRequestNoCache(
                new FindNearestRoutesRequest(point.startPoint(), point.endPoint(),
                        true, null, null, 1, 5, null, mEvent.getId()),
                getOrCreateCacheKey(KEY_GET_NEAREST_FOOTERS),
                listener
        );
    }

    @Override
    public void onUserClick(User user) {
        pushFragment(ProfileFragment.newInstance(user));
    }

    @Override
    public void onRouteClick(Route route) {
        pushFragment(RouteCardFragment.newInstance(route.getId()));
    }

    @Override
    public void onRelatedRoutesClick(Route route) {
        // ignored
    }

    @Override
    public String getTrackedScreenName() {
        return getString(R.string.track_event_card_fragment, mEvent != null ? mEvent.getName() : "");
    }

    /**
     * Pager adapter that turns each found route into a NearestRouteView card.
     */
    private class EventNearestRoutesViewPager extends NearestRoutesViewPager.NearestRoutesPagerAdapter {
        public EventNearestRoutesViewPager(Route.OnRouteClickListener controller) {
            super(controller);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The view gets the route, msp and mep from the base adapter, and its 1-based position
            // with the total count.
            final NearestRouteView v = new NearestRouteView(container.getContext(), mRoutes.get(position),
                    msp, mep, position + 1, mRoutes.size());
            final Route route = mRoutes.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TrackUtils.trackAction(EventCardFragment.this, "выбор маршрута", route.getName(), (long) route.getId());

                    // mController is the listener from the constructor, which here is the
                    // fragment, so the tap opens RouteCardFragment.
                    mController.onRouteClick(route);
                }
            });
            container.addView(v);
            // The title names the role, passenger for footer routes and driver otherwise, and then
            // the route's start point.
            v.setTitle(String.format("%s: %s", getString(route.isFooter() ? R.string.common_passenger : R.string.common_driver), route.getStartPoint().getName()));
            return v;
        }
    }

    /**
     * Spinner adapter for search locations; each row shows the item type's title and its address,
     * which for a fresh current-location entry stays "..." until geocoding answers.
     */
    private class LocationAdapter extends AbstractAdapter<SearchHistoryItem> {

        public LocationAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(int position) {
            return LayoutInflater.from(getContext()).inflate(R.layout.location_view, null);
        }

        @Override
        protected void bindView(int position, View view) {
            TextView type = (TextView) view.findViewById(R.id.type);
            TextView address = (TextView) view.findViewById(R.id.address);
            SearchHistoryItem item = getItem(position);
            type.setText(item.getType().getTitleStringId());
            address.setText(item.getAddress());
        }
    }

}
