/*
 * Base fragment that forwards service access, subscriptions, command queuing and error handling to
 * its hosting BaseActivity, cast in onCreate. loadService polls until that activity's service is
 * bound and then calls the onLoadService hook. showProgress records a busy flag and invalidates
 * the options menu; onPrepareOptionsMenu then hides every item while busy or while a sliding menu
 * is showing. The type parameter A is the host type returned by getController.
 */
package com.obsaria.poputchik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.SlidingActivity;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.DialogModel;

import java.util.HashMap;

public abstract class BaseFragment<A> extends Fragment {
    /**
     * Set by showProgress and cleared in onStop; while true, onPrepareOptionsMenu hides every menu
     * item.
     */
    private boolean isBusy;
    public Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
    /**
     * Assigned in onCreate by casting the host, so the host must be a BaseActivity, and the
     * forwarding methods cannot be used before onCreate.
     */
    private BaseActivity mBaseActivity = null;
    /**
     * Read only in onCreateOptionsMenu, so setRefreshEnabled takes effect when the menu is next
     * created.
     */
    private boolean isRefreshEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mBaseActivity = (BaseActivity) getActivity();
        // Each onCreate starts its own polling chain, so onLoadService runs once per creation
        // after the service is bound.
        loadService();
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public DialogModel dialogModel() {
        return getBaseActivity().dialogModel;
    }

    public void dismissDialog() {
        // isAdded guards against dismissing through an activity the fragment is no longer attached
        // to.
        if (isAdded()) {
            getBaseActivity().dialogModel.dismiss();
        }
    }

    public void subscribe(String clientTag) {
        getBaseActivity().subscribe(clientTag);
    }

    public void unsubscribe(String clientTag) {
        getBaseActivity().unsubscribe(clientTag);
    }

    public ServerService getService() {
        return getBaseActivity().getService();
    }

    /**
     * Polls every 20 ms until the activity is bound or the fragment is detached. Each call then runs
     * onLoadService exactly once.
     */
    public final void loadService() {
        if (getService() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        loadService();
                    }
                }
            }, 20L);
        } else {
            onLoadService();
        }
    }

    /**
     * Empty hook; subclasses start their first service requests here, when getService is known to
     * be non-null.
     */
    protected void onLoadService() {

    }

    /**
     * Works like loadService but runs the given runnable. It runs synchronously when already
     * bound, and is dropped if the fragment detaches while polling.
     */
    public final void loadServiceTask(final Runnable r) {
        if (getService() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        loadServiceTask(r);
                    }
                }
            }, 20L);
        } else {
            r.run();
        }
    }

    public void addTask(SuperCommand.Client client, String clientTag, ServerSuperCommand command) {
        getBaseActivity().addTask(client, clientTag, command);
    }

    public void addTask(SuperCommand.Client client, String clientTag,
            Class<? extends ServerSuperCommand> cls, Object... keyValues) {
        getBaseActivity().addTask(client, clientTag, cls, keyValues);
    }

    public void addTask(SuperCommand.Client client, String clientTag,
            Class<? extends ServerSuperCommand> cls, HashMap<String, String> values) {
        getBaseActivity().addTask(client, clientTag, cls, values);
    }

    public void addTask(SuperCommand.Client client, String clientTag,
            Class<? extends BaseRestSuperCommand> cls, RestOptions options,
            Class<? extends BaseResponse> responseType) {
        getBaseActivity().addTask(client, clientTag, cls, options, responseType);
    }

    public boolean handleError(SuperCommand sc, boolean requestParsingSuccess, DialogModel dm) {
        // A detached fragment reports the error as handled, so callers skip further processing of
        // the result.
        return isAdded() ? getBaseActivity().handleError(sc, requestParsingSuccess, dm) : true;
    }

    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public A getController() {
        // Unchecked cast: if A does not match the real host type, the ClassCastException appears
        // where the result is used.
        return (A) getActivity();
    }

    public void showDialog(DialogFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The "dialog" tag differs from the activity's "dialog1", so each helper removes only a
        // previous dialog shown under its own tag.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        fragment.show(ft, "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume, so it does not stay open when returning to the
        // fragment.
        hideKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isRefreshEnabled) {
            inflater.inflate(R.menu.refresh_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The loop sets visibility on every item in the menu, not only the refresh item.
        boolean menuShowing = false;
        if (getController() instanceof ISliding) {
            menuShowing = ((ISliding) getController()).isMenuShowing();
        }
        for (int idx = 0; idx < menu.size(); idx++) {
            menu.getItem(idx).setVisible(!isBusy && !menuShowing);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.ab_refresh:
            onRefreshClicked();
            handled = true;
            break;
        case android.R.id.home:
            // Home is reported as handled even when the host is not a SlidingActivity, in which
            // case nothing happens.
            if (getController() instanceof SlidingActivity) {
                ((SlidingActivity) getController()).onClickHome((BaseFragment<ISliding>) this);
            }
            handled = true;
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    protected void onRefreshClicked() {

    }

    public void showProgress(boolean show) {
        isBusy = show;
        if (getActivity() != null) {
            // Invalidating the menu makes onPrepareOptionsMenu run again, so items hide or
            // reappear according to isBusy.
            getActivity().supportInvalidateOptionsMenu();
            getActivity().setProgressBarIndeterminateVisibility(show);
        }
    }

    @Override
    public void onStop() {
        // Progress is cleared on stop so a returning fragment does not start busy with its menu
        // hidden.
        showProgress(false);
        super.onStop();
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setRefreshEnabled(boolean enabled) {
        isRefreshEnabled = enabled;
    }

    protected void showProgressView(boolean show) {
        View progress = getProgressView();
        View content = getProgressContentView();
        // Both views must exist in the layout, and getView must be non-null, so this is only
        // usable after the view is created.
        if (progress != null && content != null) {
            getProgressView().setVisibility(show ? View.VISIBLE : View.GONE);
            getProgressContentView().setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    protected View getProgressView() {
        return getView().findViewById(R.id.progress_view);
    }

    protected View getProgressContentView() {
        return getView().findViewById(R.id.content_view);
    }
}
