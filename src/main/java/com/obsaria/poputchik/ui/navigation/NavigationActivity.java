/*
 * Hosts the app's fragment navigation. pushFragment swaps fragments into
 * navigation_activity_content and adds each transaction to the back stack under the fragment's
 * tag, so the top fragment can be found by entry name. A DrawerLayout with an ActionDawerTogglev23
 * acts as the side menu. The toggle is resynced as the stack changes, so the home button opens the
 * drawer at the bottom of the stack and goes back above it. Between onStart and onStop the
 * activity is registered as the session listener, the main activity and the back-stack listener.
 * Each onResume routes notification extras to a fragment, pushes the default fragment on the first
 * resume when the stack is empty, and advances GCM registration.
 */
package com.obsaria.poputchik.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.gcm.PGCMHelper;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.common.Refreshable;
import com.obsaria.poputchik.ui.events.EventChatFragment;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.messages.ChatFragment;
import com.obsaria.poputchik.ui.navigation.arrow.ActionDawerTogglev23;
import com.obsaria.poputchik.ui.notifications.NotificationsFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.views.font.FontLazyLoader;
import com.obsaria.poputchik.utils.Utils;

public class NavigationActivity extends SharingEnabledActivity implements PSessionInfo.OnSessionUpdateListener, FragmentManager.OnBackStackChangedListener {
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    /**
     * Cleared on the first onResume, so the default fragment is pushed at most once per activity
     * instance.
     */
    private boolean isFirstRun = true;
    private ActionDawerTogglev23 mBackStackDrawerToggle;

    public ActionDawerTogglev23 getmBackStackDrawerToggle() {
        return mBackStackDrawerToggle;
    }

    /**
     * Unchecked cast. Callers rely on MyRoutesFragment being a Fragment that implements
     * NavigationFragmentInterface.
     */
    public static <T extends Fragment & NavigationFragmentInterface>
    T getDefaultFragment(Context ctx) {
        return (T) MyRoutesFragment.newInstance(ctx);
    }

    public static interface OnBackPressedListener {
        // true to ignore default action
        public boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.JEM_App);
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.lt_navigation_activity);

        mToolbar = (Toolbar) findViewById(R.id.navigation_activity_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setShowHideAnimationEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_activity_drawer);

        mBackStackDrawerToggle = new ActionDawerTogglev23(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        );
        // The toggle listens to drawer events to keep its icon in step with the drawer.
        mDrawerLayout.addDrawerListener(mBackStackDrawerToggle);

        PSessionInfo.getInstance().setMainActivity(this);

        // On the first app start, when the preview is not already showing, PreviewActivity is
        // launched with the drawer closed. In every other case the drawer opens.
        if (PSessionInfo.getInstance().isFirstAppStart() && !PSessionInfo.getInstance().isPrewiewShowing()
                && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            Intent intent = new Intent(this, PreviewActivity.class);
            startActivity(intent);
        } else
            mDrawerLayout.openDrawer(Gravity.LEFT);

    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the next onResume processes the new intent's notification
        // extras rather than the old ones.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        ((PoputchikApp) getApplication()).setInForeground(false);
        // Undoes what onStart registered: the foreground flag, session listener, main-activity
        // reference and back-stack listener.
        PSessionInfo.getInstance().removeOnSessionUpdateListener(this);
        PSessionInfo.getInstance().setMainActivity(null);
        super.onStop();
        FragmentManager mng = getSupportFragmentManager();
        mng.removeOnBackStackChangedListener(this);
        mBackStackDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((PoputchikApp) getApplication()).setInForeground(true);
        PSessionInfo info = PSessionInfo.getInstance();
        info.setMainActivity(this);
        info.addOnSessionUpdateListener(this);
        FragmentManager mng = getSupportFragmentManager();
        mng.addOnBackStackChangedListener(this);

        mBackStackDrawerToggle.syncState();

        if (PSessionInfo.getInstance().OpenDrawerOnFirstStart())
            mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onBackStackChanged() {
        // Above one entry, the drawer indicator is disabled so the home button shows
        // up-navigation. At one entry or none, the toggle's morph call runs and the drawer
        // indicator is enabled again. This matches onOptionsItemSelected, which toggles the drawer
        // at the bottom of the stack and goes back above it.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

        if (backStackEntryCount > 1) {
            mBackStackDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            ActionDawerTogglev23.morphUpButtonToArrow();
            mBackStackDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mBackStackDrawerToggle.syncState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, because onNewIntent may have stored a new
        // intent. processGCMNotification clears the intent, so each notification is routed once.
        boolean hasNotification = processGCMNotification(getIntent());
        if (isFirstRun) {
            isFirstRun = false;
            // The default fragment is pushed only when nothing was opened from a notification and
            // the stack is empty. A stack that already has entries gets nothing pushed.
            if (!hasNotification && isClearStack())
                pushFragment(getDefaultFragment(this), true);
        }
        // The GCM resume hook runs only for non-guest users, because setupGCM returns false for
        // guests.
        if (setupGCM())
            PGCMHelper.getInstance(this).onResume();
    }

    public boolean isClearStack() {
        return getBSECount() == 0;
    }

    /**
     * True for zero or one entries. popFragment and the home button treat a single remaining
     * fragment as the root.
     */
    public boolean onBottomOfStack() {
        return isClearStack() || getBSECount() == 1;
    }

    private int getBSECount() {
        FragmentManager mng = getSupportFragmentManager();
        return mng.getBackStackEntryCount();
    }

    @Override
    public void popFragment() {
        // The last entry is never popped, so the content area keeps a fragment.
        // A pop queued by an earlier call runs first, so the count read here is the current one.
        getSupportFragmentManager().executePendingTransactions();
        if (!onBottomOfStack())
            getSupportFragmentManager().popBackStack();
        mBackStackDrawerToggle.syncState();
    }

    public <T extends Fragment & NavigationFragmentInterface>
    T getTopStackFragment() {
        FragmentManager mng = getSupportFragmentManager();
        // Null while the back stack is empty. Entry names equal fragment tags because
        // pushFragment passes the same tag to replace and addToBackStack.
        if (isClearStack())
            return null;
        FragmentManager.BackStackEntry ent = mng.getBackStackEntryAt(isClearStack() ? 0 : getBSECount() - 1);
        Fragment fr = mng.findFragmentByTag(ent.getName());
        return (T) fr;
    }

    @Override
    public <T extends Fragment & NavigationFragmentInterface>
    void pushFragment(T fragment, boolean clearStack) {
        FragmentManager mng = getSupportFragmentManager();
        // Pushing a fragment whose tag equals the top fragment's tag only closes the drawer, and
        // the new instance is dropped. The comparison uses tags alone, so a fragment with the same
        // tag but different arguments is not shown.
        if (!isClearStack() && TextUtils.equals(((NavigationFragmentInterface) getTopStackFragment()).getFragmentTag(),
                ((NavigationFragmentInterface) fragment).getFragmentTag()))
            mDrawerLayout.closeDrawers();
        else {
            // With clearStack, every entry including the first is popped. The queued pop runs
            // before the queued replace, so the new fragment becomes the only entry.
            if (!isClearStack() && clearStack) {
                FragmentManager.BackStackEntry ent = mng.getBackStackEntryAt(0);
                mng.popBackStack(ent.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            mng.beginTransaction().replace(R.id.navigation_activity_content, fragment,
                    ((NavigationFragmentInterface) fragment).getFragmentTag())
                    .addToBackStack(((NavigationFragmentInterface) fragment).getFragmentTag())
                    .commit();
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                mDrawerLayout.closeDrawers();
            // Hides the soft keyboard on every navigation, so it is not left open over the new
            // fragment.
            Utils.hideKeyboard(this);

            mBackStackDrawerToggle.syncState();
        }
    }

    public void closeSideBar() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void showProgress(boolean showProgress) {
        // Looks the bar up on every call, so the layout must contain a view with id progressBar.
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        // The title is wrapped in a styled CharSequence carrying the OpenSans_Regular font before
        // it is set on the toolbar.
        CharSequence styledTitle = FontLazyLoader.makeText(this, title, FontLazyLoader.Fonts.OpenSans_Regular);
        mToolbar.setTitle(styledTitle);
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this);
        // Back first closes an open drawer. Otherwise the top fragment, found through the last
        // entry's name, can consume the press as an OnBackPressedListener. If it does not, two or
        // more entries pop the stack, while one entry or none hands the press to the superclass.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawers();
        else {
            FragmentManager mng = getSupportFragmentManager();
            int backStackEntryCount = mng.getBackStackEntryCount();
            if (backStackEntryCount < 1)
                super.onBackPressed();
            else {
                FragmentManager.BackStackEntry ent = mng.getBackStackEntryAt(backStackEntryCount - 1);
                Fragment fr = mng.findFragmentByTag(ent.getName());
                if (backStackEntryCount > 1) {
                    if (!(fr instanceof OnBackPressedListener) || !((OnBackPressedListener) fr).onBackPressed())
                        mng.popBackStack();
                } else if (!(fr instanceof OnBackPressedListener) || !((OnBackPressedListener) fr).onBackPressed())
                    super.onBackPressed();
            }
        }
    }

    /**
     * Extras arrive as strings and are parsed to ints, with -1 for a missing key. A non-numeric
     * value throws NumberFormatException. The intent is cleared before routing, so a later
     * onResume does not open the same screen again. Each listed type closes the drawer, pushes its
     * fragment without clearing the stack and returns true. Unknown or missing types return false.
     */
    private boolean processGCMNotification(Intent intent) {
        if (intent == null) return false;
        int type = intent.hasExtra("type") ? Integer.valueOf(intent.getStringExtra("type")) : -1,
                oid = intent.hasExtra("object_id") ? Integer.valueOf(intent.getStringExtra("object_id")) : -1,
                soid = intent.hasExtra("subobject_id") ? Integer.valueOf(intent.getStringExtra("subobject_id")) : -1;
        setIntent(null);
        switch (type) {
            case 17:
            case 16:
                closeDrawer();
                pushFragment(NotificationsFragment.newInstance(), false);
                return true;
            case 18:
                closeDrawer();
                // The event chat is not pushed when that event's chat is already current, but the
                // notification still counts as handled.
                if (PoputchikApp.getPoputchikApp(this).getCurrentChatEventId() != oid)
                    pushFragment(EventChatFragment.newInstance(oid), false);
                return true;
            case 1:
            case 2:
            case 3:
                closeDrawer();
                // Passes subobject_id first and object_id second.
                pushFragment(RouteCardFragment.newInstance(soid, oid), false);
                return true;
            case 6:
                closeDrawer();
                pushFragment(RouteCardFragment.newInstance(soid), false);
                return true;
            case 7:
                // When a chat is open (author id not -1), the top fragment is popped and the pop
                // is executed at once, so the new ChatFragment replaces the open chat instead of
                // stacking on it. popFragment never pops the root entry.
                int chatUserId = PoputchikApp.getPoputchikApp(this).getCurrentChatAuthorId();
                closeDrawer();
                if (chatUserId != -1) {
                    popFragment();
                    getSupportFragmentManager().executePendingTransactions();
                }
                pushFragment(ChatFragment.newInstance(soid), false);
                return true;
            case 11:
            case 5:
                closeDrawer();
                pushFragment(FeedbacksFragment.newInstance(PSessionInfo.getInstance().getCurrentUser(), oid), false);
                return true;
            case 12:
                closeDrawer();
                pushFragment(AboutFragment.newInstance(), false);
                return true;
            case 13:
                closeDrawer();
                pushFragment(ProfileFragment.newInstance(oid), false);
                return true;
        }
        return false;
    }

    /**
     * Moves registration forward one step per call. With no registration id it registers; with an
     * id the backend has not confirmed it sends the id; otherwise it only logs. It returns true
     * for every non-guest user, even while registration is pending, and false for guests.
     */
    private boolean setupGCM() {
        boolean result = false;

        if (!User.isCurrentUserGuest()) {
            PGCMHelper helper = PGCMHelper.getInstance(this);
            if (!helper.isRegistrationId()) {
                PLogger.log("! REG ID");
                helper.register();
            } else if (!helper.isResponseGcmSendRegId()) {
                PLogger.log("REG ID && !DISPATCHED");
                helper.sendRegistrationIdToBackend();
            } else {
                String registrationId = helper.getRegistrationId(this);
                // Only the last five characters of the id are logged. For example, a 140-character
                // id is cut to substring(135).
                if (registrationId.length() > 5)
                    registrationId = registrationId.substring(registrationId.length() - 5);
                PLogger.log(String.format("REG ID(%s) && DISPATCHED(%d)", registrationId, PSessionInfo.getInstance().getCurrentUserId()));
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onSessionUpdated() {
        // Rerunning setup means a session change to a non-guest user triggers registration. Only a
        // visible Refreshable top fragment is refreshed. A re-login saves the session on a request
        // thread, so this runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rerun inside the UI-thread runnable, then a visible Refreshable top fragment is
                // refreshed with the new session.
                setupGCM();
                Fragment fr = getTopStackFragment();
                if (fr instanceof Refreshable && fr.isVisible())
                    ((Refreshable) fr).onRefresh();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after any saved instance state has been applied, so the toggle is
        // synced with the restored drawer.
        mBackStackDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle can update its icon for the new configuration.
        mBackStackDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // At the bottom of the stack the home button opens or closes the drawer; above it, it acts
        // as back. Either way the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (onBottomOfStack())
                toggle();
            else
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggle() {
        // Uses isDrawerVisible, so a drawer that is still sliding counts as open and gets closed.
        if (mDrawerLayout.isDrawerVisible(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            mDrawerLayout.openDrawer(Gravity.START);
    }
}
