/*
 * A drawer toggle that keeps the activity title in step with the navigation stack and refreshes
 * the options menu when the drawer opens or closes. It needs the hosting activity to be a
 * NavigationActivity. syncState reads that activity's stack state and top fragment to choose the
 * title, then hands off to the base toggle. Closing the drawer runs syncState again, so the title
 * matches whichever fragment is showing.
 */
package com.obsaria.poputchik.ui.navigation.arrow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragmentInterface;

public class ActionDawerTogglev23 extends ActionBarDrawerToggle {

    /**
     * These fields belong to each toggle instance.
     */
    private NavigationActivity mActivity;
    private DrawerLayout drawerLayout;

    public ActionDawerTogglev23(Activity activity, DrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The cast throws ClassCastException if the activity passed in is not a
        // NavigationActivity.
        this.mActivity = (NavigationActivity) activity;
        this.drawerLayout = drawerLayout;
    }


    @Override
    public void syncState() {
        // A cleared stack shows the app name. Otherwise the top fragment must implement
        // NavigationFragmentInterface, or the cast fails.
        if (mActivity.isClearStack()) {
            mActivity.setTitle(mActivity.getString(R.string.app_name));
        } else {
            mActivity.setTitle(((NavigationFragmentInterface) mActivity.getTopStackFragment()).getTitle(mActivity));
        }
        // The base toggle updates its indicator only after the title has been set.
        super.syncState();
    }

    private void toggle() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Invalidating makes the activity rebuild its options menu while the drawer is open.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        mActivity.invalidateOptionsMenu(); // will update options menu
        syncState();
    }


    public static void morphUpButtonToArrow() {
        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }
}
