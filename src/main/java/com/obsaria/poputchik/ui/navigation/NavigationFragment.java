/*
 * Base fragment for navigable screens that hands push, pop and progress requests to the hosting
 * activity, which must be a PBaseActivity. It also reports a screen view on each start. The
 * tracked name is the fragment's title, or its class name when the title is empty; the class name
 * doubles as the fragment tag.
 */
package com.obsaria.poputchik.ui.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obsaria.poputchik.ui.ITrackedScreen;
import com.obsaria.poputchik.ui.PBaseActivity;
import com.obsaria.poputchik.ui.PBaseFragment;
import com.obsaria.poputchik.utils.TrackUtils;

public abstract class NavigationFragment extends PBaseFragment implements NavigationFragmentInterface, ITrackedScreen {

    public static final String ARG_FRAGMENT_TITLE = "title";

    /**
     * Pushes onto the existing stack without clearing it.
     */
    public <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment) {
        pushFragment(fragment, false);
    }

    @Override
    public <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment, boolean clearStack) {
        // Precondition: the fragment must be attached to a PBaseActivity, or the cast fails.
        PBaseActivity ba = ((PBaseActivity) getActivity());
        ba.pushFragment(fragment, clearStack);
    }

    @Override
    public void showProgress(boolean showProgress) {
        // Only this call checks attachment, so progress updates that arrive after the fragment is
        // detached are dropped rather than reaching a null activity.
        if (isAdded()) {
            PBaseActivity ba = ((PBaseActivity) getActivity());
            ba.showProgress(showProgress);
        }
    }

    @Override
    public void popFragment() {
        PBaseActivity ba = ((PBaseActivity) getActivity());
        ba.popFragment();
    }

    @Override
    protected void onBusy(boolean isBusy) {
        showProgress(isBusy);
    }

    @Override
    public String getFragmentTag() {
        return getClass().getName();
    }

    @Override
    public NavigationFragment putArg(String key, Object arg) {
        // Narrows the return type so chained putArg calls stay typed as NavigationFragment.
        return (NavigationFragment) super.putArg(key, arg);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackUtils.trackScreen(this, getTrackedScreenName(), getContext());
    }

    @Override
    public String getTrackedScreenName() {
        String name = getTitle(getActivity());
        if (TextUtils.isEmpty(name)) {
            name = getFragmentTag();
        }
        return name;
    }
}
