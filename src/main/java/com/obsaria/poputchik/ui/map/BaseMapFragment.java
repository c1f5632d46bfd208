/*
 * Base for map screens that hands navigation and progress display to the hosting activity, which
 * must be a PBaseActivity because each call casts to it. Busy notifications from the search map
 * superclass reach that activity's progress indicator through showProgress.
 */
package com.obsaria.poputchik.ui.map;

import android.support.v4.app.Fragment;

import com.obsaria.poputchik.ui.PBaseActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragmentInterface;

public abstract class BaseMapFragment extends SupportSearchMapFragment implements NavigationFragmentInterface {

    @Override
    public String getFragmentTag() {
        // The tag is the runtime class name, so each subclass gets its own tag and all instances
        // of one subclass share it.
        return getClass().getName();
    }

    public <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment) {
        pushFragment(fragment, false);
    }

    @Override
    public <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment, boolean clearStack) {
        // This cast and the others below fail if the fragment is hosted by an activity of another
        // type.
        PBaseActivity ba = (PBaseActivity) getActivity();
        ba.pushFragment(fragment, clearStack);
    }

    @Override
    public void showProgress(boolean showProgress) {
        PBaseActivity ba = (PBaseActivity) getActivity();
        ba.showProgress(showProgress);
    }

    @Override
    public void popFragment(){
        PBaseActivity ba = (PBaseActivity) getActivity();
        ba.popFragment();
    }


    @Override
    protected void onBusy(boolean isBusy) {
        showProgress(isBusy);
    }
}
