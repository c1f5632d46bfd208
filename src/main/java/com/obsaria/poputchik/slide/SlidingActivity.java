/*
 * Runs the app's main screen: a navigation drawer with a user header and menu, and a stack of
 * fragments shown one at a time in the content frame. onCreate builds the drawer. onResume then
 * routes a pending push-notification intent or opens a start fragment, schedules push
 * registration, and decides whether to show the rate dialog, open the drawer or close it. Menu
 * clicks push fragments onto mStack, usually wiping it first. Back and Up either pop that stack or
 * toggle the drawer, and a second back press at the root logs out and finishes. The drawer header
 * runs a one-second Timer that shows a countdown to the user's next scheduled route.
 */
package com.obsaria.poputchik.slide;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.GcmHelper;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.about.AboutFragment;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.auth.LogoutCommand;
import com.obsaria.poputchik.api.route.GetActiveRoutesCommand;
import com.obsaria.poputchik.api.route.RoutesResponse;
import com.obsaria.poputchik.common.RoundedRectImageLoader;
import com.obsaria.poputchik.db.DatabaseHelper;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.NotificationCounterDAO_16;
import com.obsaria.poputchik.db.RouteDAO_16;
import com.obsaria.poputchik.db.StartAppInfo;
import com.obsaria.poputchik.db.StartAppInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.favorites.FavoritesFragment;
import com.obsaria.poputchik.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.login.StartActivity;
import com.obsaria.poputchik.map.BackPressTime;
import com.obsaria.poputchik.map3.MapSearchFragment;
import com.obsaria.poputchik.notifications.NotificationCounter_16;
import com.obsaria.poputchik.profile.ProfileFragment;
import com.obsaria.poputchik.profile.edit.ProfileEditFragment;
import com.obsaria.poputchik.reg.RegActivity2;
import com.obsaria.poputchik.requests.Request2Fragment;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.route.edit.RouteEditingFragment;
import com.obsaria.poputchik.route.my_routes.MyRoutesFragment;
import com.obsaria.poputchik.route.recent.RecentRoutesFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ViewUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the ISliding host that fragments call to push and pop screens, set action bar handlers
 * and register back observers, and as the click listener for the drawer list.
 */
public class SlidingActivity extends SharingEnabledActivity implements
        ListView.OnItemClickListener, ISliding {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fragments that want first refusal on the back key; handleBackKeyEventByObservers stops at
     * the first one that returns true.
     */
    private final Set<OnBackObserver> mObservers = new HashSet<OnBackObserver>();

    private MenuAdapter mAdapter;
    /**
     * Times the gap between back presses at the root, so that one press shows a toast and a second
     * press within the window exits.
     */
    private final BackPressTime mBackTimer = new BackPressTime();
    /**
     * Debug logger for this activity, with isDBG overridden to return false.
     */
    Debug debug = new Debug(this) {

        @Override
        protected boolean isDBG() {
            return false;
        }
    };
    /**
     * Mirrors the fragments shown in R.id.content_frame, and the top element is the visible one.
     * pushFragment and popFragment change the stack and the frame together, and popFragment never
     * removes the last element.
     */
    private Stack<BaseFragment<ISliding>> mStack = new Stack<BaseFragment<ISliding>>();

    /**
     * Request code for RegActivity2; onActivityResult reacts only to RESULT_OK for this code.
     */
    public static final int SLIDING_ACTIVITY_CODE = 7;

    // GCM notification types
    public static final int TYPE_NEW_REQUEST = 1;
    public static final int TYPE_REQUEST_ACCEPTED = 2;
    public static final int TYPE_REQUEST_REJECTED = 3;
    public static final int TYPE_NEW_ROUTE_COMMENT = 4;
    public static final int TYPE_NEW_FEEDBACK = 5;
    public static final int TYPE_NEW_ROUTE_IN_FAVORITE_DIRECTION = 6;

    /**
     * Delay in milliseconds between onResume and the single run of mGcmWorker.
     */
    private static final int GCM_POLL_INTEVAL = 1000;
    /**
     * SharedPreferences key for the unread request count; removeBidsNotif resets it to an empty
     * string.
     */
    private static final String GCM_BIDS_COUNT_UNREAD = "gcm_bids_count_unread";
    /**
     * True between onResume and onPause. mGcmWorker checks it, so a delayed run that fires after a
     * pause does nothing.
     */
    private boolean isResumed = false;
    private Handler mHandler;
    private GcmHelper mGcmHelper;
    /**
     * The only Timer driving the header countdown. It is cancelled before each header rebuild and
     * in onDestroy, so rebuilt headers do not leave extra timer threads running.
     */
    private Timer mRouteTimer;


    /**
     * Applied while the drawer is open, replacing the empty title with the menu logo.
     */
    private ActionBarHandler mAbHandlerLogo = new ActionBarHandler() {

        @Override
        public void handleActionBar(ActionBar abar) {
            abar.setTitle("");
            // show logo instead of title
            abar.setDisplayUseLogoEnabled(true);
            abar.setLogo(R.drawable.selector_logo_menu);
        }
    };

    /**
     * Applied when the drawer is closed and no fragment has set a handler; the ColorDrawable(0)
     * icon is fully transparent.
     */
    private ActionBarHandler mAbHandlerDefault = new ActionBarHandler() {

        @Override
        public void handleActionBar(ActionBar abar) {
            abar.setTitle("");
            abar.setIcon(new ColorDrawable(0));
            abar.setDisplayUseLogoEnabled(false);

        }
    };

    /**
     * Set by fragments through setActionBarHandler; while null, mAbHandlerDefault is used.
     */
    private ActionBarHandler mAbHandlerCurrent = null;

    /**
     * Builds the drawer list, its header holder and the toggle. The handler and GcmHelper are
     * created here, before onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main_layout);

        // set array adapter for drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Set the adapter for the list view
        mAdapter = new MenuAdapter(this);
        mAdapter.setController(this);
        // Set scroll bar to false
        mDrawerList.setVerticalScrollBarEnabled(false);
        // Empty holder added as the list header; addHeaderView() fills it
        FrameLayout headerHolder = new FrameLayout(this);
        mDrawerList.addHeaderView(headerHolder);
        mDrawerList.setTag(headerHolder);
        // Fills the menu items and the header before the adapter is attached to the list.
        rebuildList(mDrawerList, mAdapter);
        // threat for click on item
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(this);
        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // Restores the fragment's action bar setup once the drawer has fully closed, and
                // invalidates the menu so that onPrepareOptionsMenu runs again.
                constructActionBarByDrawerOpen(getSupportActionBar(), false);
                supportInvalidateOptionsMenu(); // call
                // onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard so it does not remain over the opened drawer.
                hideKeyboard();

                constructActionBarByDrawerOpen(getSupportActionBar(), true);
                supportInvalidateOptionsMenu(); // call
                // onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Created on the main thread, so mGcmWorker posted through it runs on the UI thread.
        mHandler = new Handler();
        mGcmHelper = new GcmHelper(this);
    }

    /**
     * Replaces only the menu items, leaving the header and its timer as they are; rebuildList also
     * rebuilds the header.
     */
    @Override
    public void refreshSideBarList() {
        if (mAdapter != null) {
            mAdapter.refresh(createMenuData());
        }
    }

    /**
     * Refreshes the items, rebuilds the header (user data, countdown timer and a route fetch),
     * then notifies the list to redraw. Every call restarts the header timer and sends a new
     * active-routes request.
     */
    public void rebuildList(ListView list, MenuAdapter adapter) {
        adapter.refresh(createMenuData());
        addHeaderView(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The notification intent is handled first, so a notification target wins over the default
     * start fragment and keeps the first-start drawer from opening.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setResumed(true);
        boolean hasNotifications = processGCMNotification(getIntent());

        // change fragment by start view.
        if (mStack.size() == 0 && !hasNotifications) {
            if (User_16.isCurrentUserGuest(this)) {
                pushFragment(new AboutFragment(), false);
            } else {
                ProfileFragment.showProfileFragment(this, UserDAO_16.getCurrentUser(), false);
            }
        }

        // Runs mGcmWorker once, one second after each resume; it does not reschedule itself.
        mHandler.postDelayed(mGcmWorker, GCM_POLL_INTEVAL);
        mGcmHelper.onResume();
        debug.log("REGID=" + mGcmHelper.getRegistrationId(this));

        StartAppInfo info = StartAppInfoDAO.getInfo();
        // Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
        long timeDiff = 259200000;//three days
        long curTime = Calendar.getInstance().getTimeInMillis();
        // Chooses one of three outcomes. Example: REMIND_LATE was chosen and the dialog was last
        // shown four days ago, so 345,600,000 > 259,200,000; the new time is stored before the
        // dialog opens, so the next resume waits another three days.
        if (info.getRateChose() == StartAppInfo.RateChose.REMIND_LATE &&
                (curTime - info.getLastRateStatusDialogShowingTime()) > timeDiff){
            info.setLastRateStatusDialogShowingTime(curTime);
            StartAppInfoDAO.createOrUpdateInfo(info);
            showRateDialog();
        }else if (info.isFirstMainActivityStart() && !isDrawerShowing() && !hasNotifications) {
            mDrawerLayout.openDrawer(mDrawerList);
            info.setEnableFirstMainActivityStartFlag(false);
            StartAppInfoDAO.createOrUpdateInfo(info);
        }else
        {
            // In every other case the drawer is closed, including after a notification has opened
            // its screen.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Shows the rate dialog with a stars view and three buttons, and saves the user's choice in
     * StartAppInfo. Both the click and cancel listeners reload StartAppInfo before changing it, so
     * they write over the current stored record.
     */
    private void showRateDialog(){
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               StartAppInfo info = StartAppInfoDAO.getInfo();
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        info.setRateChose(StartAppInfo.RateChose.RATE);
                        String appPackageName = SlidingActivity.this.getPackageName();
                        try {
                            // Tries the store app's market scheme first; if no activity handles
                            // it, the catch opens the same listing as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    case Dialog.BUTTON_NEUTRAL:
                        info.setRateChose(StartAppInfo.RateChose.REMIND_LATE);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        info.setRateChose(StartAppInfo.RateChose.NOT_SHOW_AGAIN);
                        break;
                    default:
                        // Any button index other than the three dialog constants throws.
                        throw new RuntimeException("showRateDialog");
                }
                StartAppInfoDAO.createOrUpdateInfo(info);
            }
        };

        // Dismissing the dialog without a button counts as REMIND_LATE, so the dialog returns
        // after the three-day interval.
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StartAppInfo info = StartAppInfoDAO.getInfo();
                info.setRateChose(StartAppInfo.RateChose.REMIND_LATE);
                StartAppInfoDAO.createOrUpdateInfo(info);
            }
        };

        View stars = View.inflate(this, R.layout.rate_dialog_stars_view, null);
        // The int array gives the string resources for the dialog's buttons, passed in that order
        // to getButtonDialog.
        Dialog dialog = dialogModel().getButtonDialog(R.string.rate_dialog_title, stars,
                new int[]{R.string.rate_dialog_rate, R.string.rate_dialog_no_thanks, R.string.rate_dialog_not_now},
                true, onClick, onCancel);

        dialog.show();
    }


    /**
     * Opens the screen named by a notification intent and returns true when it did. Both "type"
     * and "object_id" arrive as strings and are parsed to ints, defaulting to -1. Example: type
     * "4" with object_id "17" pushes RouteCardFragment.newInstance(17) on top of the current
     * stack.
     */
    private boolean processGCMNotification(Intent intent) {
        boolean hasNotification = false;

        if (intent != null) {
            hasNotification = true;
            int type = -1;
            if (intent.hasExtra("type")) {
                type = Integer.valueOf(intent.getStringExtra("type"));
            }
            int objectId = -1;
            if (intent.hasExtra("object_id")) {
                objectId = Integer.valueOf(intent.getStringExtra("object_id"));
            }

            // Clears the intent so the next onResume gets null and does not open the same screen
            // again; onNewIntent installs any later intent.
            setIntent(null);

            switch (type) {
                case TYPE_NEW_REQUEST: {
                    pushFragment(Request2Fragment.newInstance(true, objectId), false);
                    break;
                }
                // Falls through on purpose, so an accepted request and a rejected request both
                // open Request2Fragment.newInstance(false, objectId).
                case TYPE_REQUEST_ACCEPTED: {
                }
                case TYPE_REQUEST_REJECTED: {
                    pushFragment(Request2Fragment.newInstance(false, objectId), false);
                    break;
                }
                case TYPE_NEW_ROUTE_COMMENT: {
                    pushFragment(RouteCardFragment.newInstance(objectId), false);
                    break;
                }
                case TYPE_NEW_FEEDBACK: {
                    pushFragment(FeedbacksFragment.newInstance(UserDAO_16.getCurrentUser(), User_16.UserModel.PROFILE_MODEL), false);
                    break;
                }
                case TYPE_NEW_ROUTE_IN_FAVORITE_DIRECTION: {
                    // This type opens the route from "subobject_id", not "object_id".
                    int subRouteId = -1;
                    if (intent.hasExtra("subobject_id")) {
                        subRouteId = Integer.valueOf(intent.getStringExtra("subobject_id"));
                    }

                    pushFragment(RouteCardFragment.newInstance(subRouteId), false);
                    break;
                }
                // An unknown type, including -1 when the intent has no "type" extra, counts as no
                // notification, so onResume falls back to its default start screen.
                default:
                    hasNotification = false;
                    break;
            }
        }

        return hasNotification;
    }

    @Override
    protected void onPause() {
        super.onPause();

        setResumed(false);
    }

    /**
     * When a guest session's activity is finishing, the guest data is cleared without opening the
     * login screen. finish is false because the activity is already finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (isFinishing() && User_16.isCurrentUserGuest(this)) {
            processLogout(true, false, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the onResume that follows processes it through
        // processGCMNotification.
        setIntent(intent);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }


    /**
     * Replaces the header inside the holder stored as the list's tag. Guests get a register
     * header. Signed-in users get an avatar, name and next-route countdown, fed by a timer and a
     * server fetch of active routes.
     */
    private void addHeaderView(ListView list) {

        ViewGroup headerHolder = (ViewGroup) list.getTag();
        headerHolder.removeAllViews();
        // Stops the previous header's timer before a new one is created, so the earlier task does
        // not keep writing to a detached view.
        if (mRouteTimer != null) {
            mRouteTimer.cancel();
            mRouteTimer = null;
        }

        View newHeader;

        boolean isGuest = User_16.isCurrentUserGuest(this);

        if (isGuest) {
            newHeader = View.inflate(this, R.layout.side_bar_footer_register3, null);
            ImageView icon = (ImageView) newHeader.findViewById(R.id.side_bar_list_item_icon);
            newHeader.findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickRegister();
                }
            });

        } else {
            User_16 curUser = UserDAO_16.getCurrentUser();

            newHeader = View.inflate(this, R.layout.side_bar_footer_profile, null);
            newHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickMyProfile();
                }
            });
            ImageView avatar = (ImageView) newHeader.findViewById(R.id.side_bar_footer_avatar);
            TextView name = (TextView) newHeader.findViewById(R.id.side_bar_footer_name);
            final TextView timeView = (TextView) newHeader.findViewById(R.id.side_bar_footer_time);

            if (curUser != null && curUser.isUserProfileFilled()) {
                int gender = curUser.getGender();

                // The gender code picks the placeholder: -1 gives the alien avatar, 1 the women's
                // avatar, and any other value the men's avatar.
                int placeholder;
                if (gender == -1) {
                    placeholder = R.drawable.avatar_alien;
                } else {
                    placeholder = (gender == 1) ? R.drawable.avatar_women : R.drawable.avatar_men;
                }
                RoundedRectImageLoader mImageLoader = new RoundedRectImageLoader(placeholder,
                        R.dimen.side_bar_avatar_size);
                mImageLoader.displayImage(Uri.parse(User_16.getFullAvatarUrl(this,
                        curUser.getAvatarUrl())), avatar);
                name.setText(curUser.getName());

            } else {
                avatar.setImageResource(R.drawable.avatar_alien);
                name.setText("...");
            }

            // The countdown task runs at once, then every 1000 ms, on the Timer's background
            // thread.
            Timer timer = new Timer("FirsRouteTimeTimer");
            mRouteTimer = timer;
            final TimerTask task = new RoutesScheduleTimerTask(timeView);
            timer.schedule(task, 0, 1000);
            // Saves each route returned by GetActiveRoutesCommand, then runs the countdown task
            // once so the header reflects the new data without waiting for the next tick. If
            // handleError reports an error, nothing is saved.
            SuperCommand.Client client = new SuperCommand.Client() {
                @Override
                public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                    ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    BaseResponse2 response = (BaseResponse2) ssc.getBaseResponse2();

                    if (SlidingActivity.this.handleError(sc,
                            requestParsingSuccess,
                            dialogModel())) {
                        return;
                    }

                    RoutesResponse rr = (RoutesResponse) response;
                    for (Route_16 r : rr.getRoutes()) {
                        RouteDAO_16.createOrUpdateRoute(r);
                    }

                    task.run();
                }
            };

            addTask(client, getActivityTag(), new GetActiveRoutesCommand(this, LoginInfoDAO.getToken()));
        }

        headerHolder.addView(newHeader);
    }

    /**
     * Builds the fixed drawer menu in display order. Only REQUESTS carries a badge value, read
     * from the stored request notification counter.
     */
    private List<MenuItem> createMenuData() {
        List<MenuItem> list = new FunList<MenuItem>(new MenuItem[]{
                new MenuItem(MenuItem.ItemType.FIND_DRIVER, R.drawable.selector_nav_ic_find_driver, R.string.main_menu_find_driver, 0),
                new MenuItem(MenuItem.ItemType.FIND_PASSENGER, R.drawable.selector_nav_ic_find_passenger, R.string.main_menu_find_passenger, 0),
                new MenuItem(MenuItem.ItemType.RECENT_ROUTES, R.drawable.selector_nav_ic_new_routes, R.string.main_menu_recent_routes, 0),
                new MenuItem(MenuItem.ItemType.MY_ROUTES, R.drawable.selector_nav_ic_my_routes, R.string.main_menu_my_routes, 0),
                new MenuItem(MenuItem.ItemType.FAVORITES, R.drawable.selector_nav_ic_favorites, R.string.main_menu_favorites, 0),
                new MenuItem(MenuItem.ItemType.REQUESTS, R.drawable.selector_nav_ic_requests, R.string.main_menu_requests, NotificationCounterDAO_16.getCounterById(NotificationCounter_16.NotificationType.REQUESTS)),
                new MenuItem(MenuItem.ItemType.ABOUT, R.drawable.selector_nav_ic_about, R.string.main_menu_about, 0),
        });

        return list;
    }

    /**
     * Rebuilds the items and header, for example after registration changes the current user. Both
     * views must exist, so calls before onCreate do nothing.
     */
    @Override
    public void redrawNavigationOnUserChange() {
        if (mAdapter != null && mDrawerList != null) {
            rebuildList(mDrawerList, mAdapter);
        }
    }

    public void redrawNavigationOnBidsOrHitchersChanged() {
        if (mAdapter != null && mDrawerList != null) {
            rebuildList(mDrawerList, mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // list positions include the header views
        int pos = position - mDrawerList.getHeaderViewsCount();

        // Example: with the single header from onCreate, position 1 becomes pos 0, the first menu
        // item. Clicks on the header (pos -1) or beyond the items are ignored.
        if (mAdapter.getItems().size() <= pos || pos < 0) {
            return;
        }

        MenuItem menuItem = mAdapter.getItem(pos);

        debug.log("onItemClick" + position);

        switch (menuItem.itemType) {
            case FIND_DRIVER:
                onClickFindDriver();
                break;
            case FIND_PASSENGER:
                onClickFindPassenger();
                break;
            case RECENT_ROUTES:
                onClickRecentRoutes();
                break;
            case MY_ROUTES:
                onClickMyRoutes();
                break;
            case FAVORITES:
                onClickFavorites();
                break;
            case REQUESTS:
                onClickRequests();
                break;
            case MESSAGES:
                onClickMessages();
                break;
            case ABOUT:
                onClickAbout();
                break;
            case LOGOUT:
                onClickExit();
                break;
            default:
                throw new UnsupportedOperationException(String.format("No method for side bar item type : %s", menuItem.itemType));
        }
        // Closes the drawer after any handled item so the chosen screen is visible.
        drawerShowContent();
    }

    /**
     * Menu destinations like this one pass wipeStack true, so the new fragment becomes the only
     * stack entry and the Up button shows the drawer indicator.
     */
    @Override
    public void onClickFindDriver() {
        pushFragment(MapSearchFragment.newInstance(true), true);
    }

    @Override
    public void onClickFindPassenger() {
        pushFragment(MapSearchFragment.newInstance(false), true);
    }

    public void onClickRecentRoutes() {
        pushFragment(new RecentRoutesFragment(), true);
    }

    @Override
    public void onClickMyRoutes() {
        debug.log("onClickMyRoutes");
        pushFragment(new MyRoutesFragment(), true);
    }

    @Override
    public void onClickFavorites() {
        debug.log("onClickFavorites");
        pushFragment(new FavoritesFragment(), true);
    }

    /**
     * Clears the stored unread count and the system notification before opening the requests list.
     */
    @Override
    public void onClickRequests() {
        debug.log("onClickBids");
        removeBidsNotif();
        pushFragment(Request2Fragment.newInstance(), true);
    }

    @Override
    public void onClickMessages() {
        debug.log("onClickMessages");
    }

    @Override
    public void onClickNews() {
        debug.log("onClickNews");
    }

    @Override
    public void onClickAbout() {
        pushFragment(new AboutFragment(), true);
    }

    /**
     * Sets the first-start flag again so the drawer opens on the next start. It then logs out
     * without clearing cached data or opening the login screen.
     */
    @Override
    public void onClickExit() {

        StartAppInfo info = StartAppInfoDAO.getInfo();
        info.setEnableFirstMainActivityStartFlag(true);
        StartAppInfoDAO.createOrUpdateInfo(info);

        processLogout(false, false, true);

    }

    @Override
    public void onClickLogout() {
        // Full logout: clears cached data, opens StartActivity and finishes this activity.
        processLogout(true, true, true);
    }

    @Override
    public void onClickDashboard() {
    }

    @Override
    public void onClickEdit() {
        pushFragment(new ProfileEditFragment(), false);

    }

    @Override
    public void onClickHitchers() {
        debug.log("onClickHitchers");

    }

    @Override
    public void onClickMap() {
        debug.log("onClickHitchers");
        android.widget.Toast toast = android.widget.Toast.makeText(this, "Нет реализации", Toast.LENGTH_SHORT);
        toast.show();

    }

    @Override
    public void onClickRegister() {
        // Starts registration for a result. onActivityResult with SLIDING_ACTIVITY_CODE rebuilds
        // the navigation and opens the profile on success.
        startActivityForResult(new Intent(this, RegActivity2.class), SLIDING_ACTIVITY_CODE);
    }

    @Override
    public void onClickMyProfile() {
        // Opens the signed-in user's profile with wipeStack true, then closes the drawer.
        ProfileFragment.showProfileFragment(this, LoginInfoDAO.getCurrentUserId(), true);
        drawerShowContent();
    }


    /**
     * Sends LogoutCommand with a client that ignores the result, under a tag no client uses. It
     * then clears stored data if asked, opens the login screen if asked, resets the stored push
     * registration id to an empty string and finishes if asked.
     */
    public void processLogout(boolean clearCache, boolean launchLogin, boolean finish) {
        SuperCommand.Client clientStub = new SuperCommand.Client() {

            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
            }
        };
        addTask(clientStub, "NotExistingClientTag", new LogoutCommand(this, LoginInfoDAO.getToken()));

        // Removes the default HashDb entry, user-dependent data and every table in the ORM
        // database.
        if (clearCache) {
            HashDb hashDb = new HashDb(this);
            hashDb.removeDef();

            User_16.deleteAllUserDependent();

            final DatabaseHelper ormDbHelper = HelperFactory.getHelper();
            ormDbHelper.clearTables();
        }

        if (launchLogin) {
            Utils.newActivity(this, StartActivity.class, true);
        }
        mGcmHelper.storeRegistrationId(this, "");

        if (finish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from registration means the user changed, so the header and menu are
        // rebuilt and the new profile is shown.
        if (resultCode == RESULT_OK && requestCode == SLIDING_ACTIVITY_CODE) {
            redrawNavigationOnUserChange();
            onClickMyProfile();
        }
    }

    /**
     * Cancels the header timer so its thread stops with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRouteTimer != null) {
            mRouteTimer.cancel();
            mRouteTimer = null;
        }
    }

    // **** GCM methods ****

    private void removeBidsNotif() {
        // Resets the unread count, rebuilds the drawer so the badge updates, and cancels the
        // notification shown by GcmHelper.
        setGcmPreferencesBidsCount("");
        redrawNavigationOnBidsOrHitchersChanged();
        GcmHelper.cancelNotification(this);
    }

    @Override
    public void onBackPressed() {
        // Registered back observers get the back key first; the default handling runs only when
        // none of them consumes it.
        if (handleBackKeyEventByObservers()) {
            debug.log("handleBackKeyEventByObservers()");
        } else {
            doBackPressed(false);
        }
    }

    /**
     * Handles both the Up button (onHome true) and the back key. For Up, an open drawer is closed;
     * with the drawer hidden, the stack is popped, and if it cannot be popped the drawer is
     * opened. For back, an open drawer is closed; otherwise the stack is popped, and at the root a
     * double press exits.
     */
    private void doBackPressed(boolean onHome) {
        debug.log("doBackPressed(), homeButton=" + onHome);
        if (onHome && isMenuShowing()) {
            // if user press up when menu is showing, just toggle menu
            drawerToggle();
        } else if (onHome && !isMenuShowing() && !popFragment()) {
            // if user press up when menu is hidden and there
            // is only one fragment in stack, show menu
            drawerToggle();
        }

        if (!onHome && isMenuShowing()) {
            drawerToggle();
        }
        else if (!onHome && !isMenuShowing()) {

            // popFragment returns false at one or zero entries, which is the point where back
            // turns into the exit path.
            if (!popFragment()) {
                // if user press on back button and stack is empty - exit from our app
                boolean showToast = mBackTimer.isTimedOut();
                if (showToast) {
                    Utils.getToast(this, getString(R.string.pust_back_once_again_to_exit), Toast.LENGTH_SHORT).show();
                    mBackTimer.setCurrentTimestamp();
                } else {
                    processLogout(false, false, true);
                }
            }
        }
    }

    @Override
    public boolean isMenuShowing() {
        return isDrawerShowing();
    }

    /**
     * With wipeStack the stack is cleared first, so the pushed fragment becomes the root.
     * commitAllowingStateLoss lets the transaction go through even after the activity state has
     * been saved, for example when this is called from onResume.
     */
    @Override
    public void pushFragment(BaseFragment<ISliding> fragment, boolean wipeStack) {
        Utils.notNullObject(fragment);
        if (wipeStack) {
            mStack.clear();
        }
        mStack.push(fragment);
        BaseFragment<ISliding> top = mStack.lastElement();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, top)
                .commitAllowingStateLoss();
    }

    /**
     * Pops only when at least two fragments are stacked, then shows the new top. Returning false
     * tells doBackPressed it is at the root.
     */
    @Override
    public boolean popFragment() {

        boolean result = true;
        int len = mStack.size();
        if (len <= 1) {
            result = false;
        } else {

            mStack.pop();
            BaseFragment<ISliding> top = mStack.lastElement();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    top).commit();

        }
        return result;
    }

    @Override
    public void addSwipeIgnoreView(View swipeIgnoreView) {
        drawerAddIgnoredView(swipeIgnoreView);
    }

    @Override
    public void removeSwipeIgnoreView(View swipeIgnoreView) {
        drawerRemoveIgnoredView(swipeIgnoreView);
    }

    @Override
    public void onClickHome(BaseFragment<ISliding> f) {
        doBackPressed(true);
    }

    @Override
    public void onClickRoute(Bundle args) {
        RouteEditingFragment fragment = new RouteEditingFragment();
        fragment.setArguments(args);
        pushFragment(fragment, false);
    }

    /**
     * The hardware menu key toggles the drawer and is reported as handled; every other key goes to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                drawerToggle();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);

        }

        return handled;
    }

    @Override
    public void addOnBackObserver(OnBackObserver backObserver) {
        mObservers.add(backObserver);
    }

    @Override
    public void removeOnBackObserver(OnBackObserver backObserver) {
        mObservers.remove(backObserver);
    }

    private boolean handleBackKeyEventByObservers() {
        boolean backPressConsumed = false;
        // HashSet iteration order is not fixed, so when several observers would consume the press,
        // which one receives it is not defined.
        for (OnBackObserver oBackObserver : mObservers) {
            if (oBackObserver.onBackPressed()) {
                // if one observer consumed the back press event, don't
                // invoke more
                backPressConsumed = true;
                break;
            }
        }
        debug.log("handleBackKeyEventByObservers:" + backPressConsumed);
        return backPressConsumed;
    }

    /**
     * Each run drives one step of push registration. If an id exists but the server has not
     * confirmed it, the id is sent. If there is no id, registration starts. If both hold, the last
     * digits are logged and any pending run is removed.
     */
    private Runnable mGcmWorker = new Runnable() {
        @Override
        public void run() {
            if (isActivityResumed()) {
                if (mGcmHelper.isRegistrationId() && !mGcmHelper.isResponseGcmSendRegId()) {
                    debug.log("REG ID && !DISPATCHED");
                    mGcmHelper.sendRegistrationIdToBackend();
                } else if (!mGcmHelper.isRegistrationId()) {
                    debug.log("! REG ID");
                    mGcmHelper.register();
                } else if (mGcmHelper.isRegistrationId() && mGcmHelper.isResponseGcmSendRegId()) {
                    String regString = mGcmHelper.getRegistrationId(SlidingActivity.this);
                    // Keeps only the last five characters for the log; shorter ids are logged
                    // whole.
                    if (regString.length() > 5) {
                        regString = regString.substring(regString.length() - 5);
                    }

                    debug.log(String.format("REG ID(%s) && DISPATCHED(%d)", regString, LoginInfoDAO.getCurrentUserId()));
                    mHandler.removeCallbacks(mGcmWorker);
                }
            }
        }
    };

    private String getGcmPreferencesBidsCount() {
        // Restore preference
        SharedPreferences preferences = mGcmHelper.getGcmPreferences(this);
        return preferences.getString(GCM_BIDS_COUNT_UNREAD, "");
    }

    private void setGcmPreferencesBidsCount(String val) {
        SharedPreferences preferences = mGcmHelper.getGcmPreferences(this);
        preferences.edit().putString(GCM_BIDS_COUNT_UNREAD, val).commit();
    }

    private boolean isActivityResumed() {
        return isResumed;
    }

    private void setResumed(boolean resumed) {
        isResumed = resumed;
    }

    /**
     * Show or hide drawer
     */
    private void drawerToggle() {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.openDrawer(mDrawerList);
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Check is drawer showing right now.
     *
     * @return true if the drawer is open, false otherwise or on error
     */
    private boolean isDrawerShowing() {
        boolean isShow = false;
        try {
            isShow = mDrawerLayout.isDrawerOpen(mDrawerList);
        } catch (Exception e) {
            debug.log(e.toString());
            isShow = Boolean.FALSE;

        }
        return isShow;
    }

    private void drawerAddIgnoredView(View v) {
    }

    private void drawerRemoveIgnoredView(View v) {
    }

    private void drawerShowContent() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The drawer indicator shows when the stack is at its root or the drawer is open; otherwise
     * the toggle shows the Up arrow. When open, the logo handler is applied. When closed, the
     * fragment's handler is applied, or the default handler if none is set.
     */
    protected void constructActionBarByDrawerOpen(ActionBar supportActionBar,
                                                  boolean isDrawerOpen) {
        if (supportActionBar != null) {
            // show the drawer indicator only at the top of the stack or while the drawer is open,
            // otherwise the Up arrow is shown
            mDrawerToggle.setDrawerIndicatorEnabled(isAtTop() || isDrawerOpen);

            if (isDrawerOpen) {
                mAbHandlerLogo.handleActionBar(supportActionBar);
            }
            if (!isDrawerOpen) {
                if (mAbHandlerCurrent != null) {
                    mAbHandlerCurrent.handleActionBar(supportActionBar);
                }

                if (mAbHandlerCurrent == null) {
                    mAbHandlerDefault.handleActionBar(supportActionBar);
                }
            }

        }

    }

    @Override
    public void setActionBarHandler(ActionBarHandler abh) {
        // Stores the handler and applies it at once through the current drawer state, so a
        // fragment sees its action bar set up without waiting for a drawer event.
        mAbHandlerCurrent = abh;
        constructActionBarByDrawerOpen(getSupportActionBar(), isDrawerShowing());
    }

    @Override
    public boolean isAtTop() {
        // True when at most one fragment is stacked, including the empty stack before the first
        // push.
        return (this.mStack == null || this.mStack.size() <= 1);
    }


    /**
     * Updates the header countdown from the current user's route schedules. It runs on the Timer
     * thread, so every view change is posted to the view's UI thread. If there is no user profile
     * or no routes, the view is left unchanged.
     */
    private class RoutesScheduleTimerTask extends TimerTask {
        private TextView mTimeView;

        public  RoutesScheduleTimerTask(TextView timeView){
            mTimeView = timeView;
        }

        @Override
        public void run() {

            FunList<Route_16.RouteSchedule> routesSchedule = new FunList<>();
            User_16 curUser = UserDAO_16.getCurrentUserProfile();
            if (curUser != null && curUser.getRoutes() != null) {
                for (Route_16 r : curUser.getRoutes()) {
                    routesSchedule.addAll(r.getRouteSchedule());
                }

                final long curTime = Calendar.getInstance().getTimeInMillis();
                // Drops schedule entries whose time is already past, keeping the ones from now on.
                routesSchedule = routesSchedule.remove(new Func1<Route_16.RouteSchedule, Boolean>() {
                    @Override
                    public Boolean call(Route_16.RouteSchedule val) {
                        return val.time < curTime;
                    }
                });

                // After sorting by RouteSchedule's own ordering, the first entry's time sets the
                // countdown.
                if (routesSchedule.size() > 0) {
                    Collections.sort(routesSchedule);
                    Route_16.RouteSchedule nextRoute = routesSchedule.get(0);

                    long diff = nextRoute.time - curTime;

                    final String timeString;
                    // Shows hours and minutes only when the gap is positive and under 100 hours.
                    // Example: diff 5,400,000 ms gives 5,400,000 / 3,600,000 = 1 hour and
                    // 5,400,000 / 60,000 % 60 = 30 minutes; other gaps give an empty but visible
                    // text.
                    if (diff < 100 * 60 * 60 * 1000 && diff > 0) {
                        timeString = String.format(getString(R.string.first_route_timer_pattern), diff / 60 / 60 / 1000, diff / 60 / 1000 % 60, nextRoute.route.getName());
                    } else {
                        timeString = "";
                    }

                    // The marquee scrolls only while the drawer is open, and it is checked again
                    // on each one-second tick.
                    mTimeView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTimeView.setVisibility(View.VISIBLE);
                            mTimeView.setText(timeString);
                            if (isDrawerShowing()) {
                                ViewUtils.makeMarqueeNonStop(mTimeView, 60, 5);
                            } else {
                                ViewUtils.stopMarqueeNonStop(mTimeView);
                            }
                        }
                    });

                } else {
                    // With no upcoming schedule the countdown view is hidden; a later tick with a
                    // future entry makes it visible again.
                    mTimeView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTimeView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

}
