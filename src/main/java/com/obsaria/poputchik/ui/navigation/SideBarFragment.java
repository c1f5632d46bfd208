/*
 * Drawer fragment that shows the menu from SideBarItem under a header that follows the session. A
 * guest sees a login button, while a logged-in user sees an avatar, a name and a countdown to the
 * next scheduled route. On start, it logs in with the stored credentials when the user is a guest
 * and the session has no user. The header is rebuilt on each resume and on each session update
 * while resumed. Each menu tap pushes its screen with the back stack cleared. The countdown is a
 * Handler that re-posts itself every minute until it is stopped.
 */
package com.obsaria.poputchik.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.auth.LoginRequest;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.route.GetActiveRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.events.EventsFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.map.SearchChooseFragment;
import com.obsaria.poputchik.ui.messages.ChatListFragment;
import com.obsaria.poputchik.ui.notifications.NotificationsFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.RecentRoutesFragment;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.TrackUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Calendar;
import java.util.Collections;

public class SideBarFragment extends NavigationFragment implements
        SideBarItem.OnNavigationItemClick,
        PSessionInfo.OnSessionUpdateListener {

    /**
     * Cache key id for the active-routes request made on each header rebuild.
     */
    public static final int KEY_GET_ACTIVE_ROUTES = 4356;

    /**
     * Added once as the list header. rebuildNavigationMenu swaps its only child between the login
     * and profile layouts.
     */
    private ViewGroup mHeaderHolder;

    /**
     * Current countdown. Each rebuild stops the old one before creating the next, so only one
     * keeps re-posting itself.
     */
    private RoutesScheduleTask mUpdateHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public String getTitle(Context ctx) {
        // An empty title. The tracked name comes from the override of getTrackedScreenName
        // instead.
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lt_navigation_fragment, container, false);
        ListView listView = (ListView) v.findViewById(R.id.navigation_activity_list);
        SideBarAdapter adapter = new SideBarAdapter(SideBarItem.getDefaultNavigationList(), this);
        mHeaderHolder = new RelativeLayout(getActivity());
        mHeaderHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is added before setAdapter, since older ListView versions accept headers only
        // before an adapter is set.
        listView.addHeaderView(mHeaderHolder);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-login runs only when the user counts as a guest and the session holds no user. It
        // sends the stored login and password. On success the user, token and normal login type
        // are saved, and a failure is ignored.
        if (User.isCurrentUserGuest() && PSessionInfo.getInstance().getCurrentUser() == null) {
            LoginRequest autoLoginRequest = new LoginRequest(PSessionInfo.getInstance().getLogin(),
                    PSessionInfo.getInstance().getPassword());
            executeOrContinueRequest(autoLoginRequest, getOrCreateCacheKey(0), new PRequestListener<LoginResponse>(this) {
                @Override
                public void onSuccess(LoginResponse response) {
                    PSessionInfo sessionInfo = PSessionInfo.getInstance();
                    sessionInfo.setCurrentUser(response.getUser());
                    sessionInfo.setToken(response.getToken());
                    sessionInfo.setLoginType(PSessionInfo.LOGIN_TYPE_NORMAL);
                    PSessionInfo.getInstance().save(PPreferences.getInstance());
                }

                @Override
                public void onFailure(PResponse error) {
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so session updates never
        // rebuild a paused drawer.
        PSessionInfo.getInstance().addOnSessionUpdateListener(this);
        // Rebuilt on every resume, because the session may have changed while the fragment was
        // paused.
        rebuildNavigationMenu();
    }

    @Override
    public void onPause() {
        PSessionInfo.getInstance().removeOnSessionUpdateListener(this);
        super.onPause();
    }

    private void rebuildNavigationMenu() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (User.isCurrentUserGuest()) {
            // The layout is inflated with a null parent, so its XML layout params are dropped;
            // they are set explicitly on the next line.
            View header = inflater.inflate(R.layout.lt_nav_header_login, null);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.findViewById(R.id.navigation_activity_btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity act = getActivity();
                    if (act != null && act instanceof NavigationActivity) {
                        ((NavigationActivity) act).closeDrawer();
                    }
                    // The drawer is closed first, then the login screen is opened.
                    onLoginClick();
                }
            });
            mHeaderHolder.removeAllViews();
            mHeaderHolder.addView(header);
            // Guests have no routes, so any running countdown is stopped.
            if (mUpdateHandler != null) {
                mUpdateHandler.stopTask();
            }
        } else {
            View header = inflater.inflate(R.layout.lt_nav_header_profile, null);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView timeView = (TextView) header.findViewById(R.id.navigation_fragment_time);
            mHeaderHolder.removeAllViews();
            mHeaderHolder.addView(header);


            if (mUpdateHandler != null) {
                mUpdateHandler.stopTask();
            }
            // The new countdown does not run yet. Its first run happens only after the active
            // routes arrive in onSuccess.
            mUpdateHandler = new RoutesScheduleTask(timeView);

            executeOrContinueRequestNoCache(new GetActiveRoutesRequest(), getOrCreateCacheKey(KEY_GET_ACTIVE_ROUTES),
                    new PToastedRequestListener<RouteListResponse>(this) {
                        @Override
                        public void onSuccess(RouteListResponse response) {
                            User currentUser = PSessionInfo.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                // The response is stored on the session user, where the countdown
                                // reads the routes from.
                                currentUser.setRoutes(response);
                            }
                            // Starts the per-minute chain. It reads the field at callback time, so
                            // the task that runs is whichever one the latest rebuild created.
                            mUpdateHandler.run();
                        }
                    });

            User user = PSessionInfo.getInstance().getCurrentUser();
            if (user != null) {
                // Looked up through mHeaderHolder, which now holds the profile header added above.
                AvatarView avatar = (AvatarView) mHeaderHolder.findViewById(R.id.navigation_fragment_avatar);
                avatar.loadInternalUserAvatar(user);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMyProfile();
                    }
                });

                TextView name = (TextView) mHeaderHolder.findViewById(R.id.navigation_fragment_name);
                name.setText(User.wrapEmptyName(getActivity(), user.getName()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the task ends its re-posting, so it no longer updates a text view from a
        // destroyed layout.
        if (mUpdateHandler != null) {
            mUpdateHandler.stopTask();
        }
    }

    @Override
    public void showProgress(boolean showProgress) {
    }



    @Override
    public void onItemClick(SideBarItem item) {
        // Each click is tracked under the item's label text.
        TrackUtils.trackClick(this, getString(item.textId));
        // Every case pushes its screen with clearStack set. RECENT_ROUTES is handled here although
        // the default list has no entry of that type.
        switch (item.type) {
            case NOTIFICATION_CENTER: {
                onNotificationCenterClick();
            }
            break;
            case FIND_DRIVER: {
                onFindDriverClick();
            }
            break;
            case FIND_PASSENGER: {
                onFindPassengerClick();
            }
            break;
            case MY_ROUTES: {
                onMyRoutesClick();
            }
            break;
            case RECENT_ROUTES: {
                onRecentRoutesClick();
            }
            break;
            case MESSAGES: {
                onMessagesClick();
            }
            break;
            case ABOUT: {
                onAboutClick();
            }
            break;
            case EVENTS: {
                onEventsClick();
            }
            break;
        }
    }

    private void onNotificationCenterClick() {
        pushFragment(NotificationsFragment.newInstance(), true);
    }

    private void onFindDriverClick() {
        pushFragment(SearchChooseFragment.newInstance(false), true);
    }

    private void onFindPassengerClick() {
        pushFragment(SearchChooseFragment.newInstance(true), true);
    }

    private void onMyRoutesClick() {
        pushFragment(MyRoutesFragment.newInstance(getActivity()), true);
    }

    private void onRecentRoutesClick() {
        pushFragment(RecentRoutesFragment.newInstance(), true);
    }

    private void onMessagesClick() {
        pushFragment(ChatListFragment.newInstance(), true);
    }

    private void onAboutClick() {
        pushFragment(AboutFragment.newInstance(), true);
    }

    private void onEventsClick() {
        pushFragment(EventsFragment.newInstance(getActivity()), true);
    }

    private void onClickMyProfile() {
        // Reachable only from the avatar, whose listener is set only when a current user existed
        // at rebuild.
        pushFragment(ProfileFragment.newInstance(PSessionInfo.getInstance().getCurrentUser()), true);
    }


    private void onLoginClick() {
        // Login is shown through the child fragment manager rather than pushed onto the navigation
        // stack.
        LoginFragment.newInstance().show(getChildFragmentManager());
    }

    @Override
    public void onSessionUpdated() {
        // Session updates are moved onto the UI thread before views are touched. getActivity is
        // non-null here because the listener is registered only while the fragment is resumed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildNavigationMenu();
            }
        });
    }

    /**
     * A Handler bound to the looper of the creating thread, which is the UI thread here. It is
     * also the Runnable it posts to itself, so each run schedules the next one.
     */
    private static class RoutesScheduleTask extends Handler implements Runnable {
        /**
         * Once set, run does nothing and posts nothing, so the chain ends. A stopped task is never
         * restarted; a new instance replaces it.
         */
        private boolean mStop = false;
        private TextView mTimeView;
        private String mTimePattern = "";

        public RoutesScheduleTask(TextView view) {
            mTimeView = view;
            mTimePattern = view.getContext().getString(R.string.first_route_timer_pattern);
        }

        public void stopTask() {
            mStop = true;
        }

        @Override
        public void run() {
            if (!mStop) {
                // Gathers the schedule entries of all the user's routes into one list.
                FunList<Route.RouteSchedule> routesSchedule = new FunList<>();
                User curUser = PSessionInfo.getInstance().getCurrentUser();
                if (curUser != null && curUser.getRoutes() != null) {
                    for (Route r : curUser.getRoutes()) {
                        routesSchedule.addAll(r.getRouteSchedule());
                    }
                    final long curTime = Calendar.getInstance().getTimeInMillis();
                    // Drops entries earlier than now. FunList.remove's result is reassigned, so
                    // the filtered list is the one used.
                    routesSchedule = routesSchedule.remove(new Func1<Route.RouteSchedule, Boolean>() {
                        @Override
                        public Boolean call(Route.RouteSchedule val) {
                            return val.time < curTime;
                        }
                    });
                    // When no future entry remains, the view keeps whatever it showed before.
                    if (routesSchedule.size() > 0) {
                        // After sorting by RouteSchedule's own ordering, the first entry is taken
                        // as the next route.
                        Collections.sort(routesSchedule);
                        Route.RouteSchedule nextRoute = routesSchedule.get(0);
                        long diff = (nextRoute.time - curTime);
                        String s = "";
                        // Text is shown only for gaps under 100 hours; otherwise the view stays
                        // visible with empty text. For diff = 5,400,000 ms (90 minutes), the hours
                        // are 1 and the minutes are 90 % 60 = 30.
                        if (diff < DateUtils.HOUR_IN_MILLIS * 100 && diff > 0) {
                            s = String.format(mTimePattern, diff / DateUtils.HOUR_IN_MILLIS, diff / DateUtils.MINUTE_IN_MILLIS % 60, nextRoute.route.getName());
                        }

                        mTimeView.setVisibility(View.VISIBLE);
                        mTimeView.setText(s);
                    }
                }
                // re-check once a minute
                postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    /**
     * A fixed tracking name replaces the base class's title-or-class-name fallback.
     */
    @Override
    public String getTrackedScreenName() {
        return getString(R.string.track_sidebar);
    }
}
