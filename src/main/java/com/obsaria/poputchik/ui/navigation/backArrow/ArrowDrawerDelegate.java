/*
 * A toggle delegate that supplies the drawer arrow drawable and passes indicator and title changes
 * on to a NavigationActivity. getThemeUpIndicator builds a DrawerArrowDrawableToggle themed by the
 * activity itself. setActionBarUpIndicator puts the given drawable, or a new arrow when it is
 * null, in the action bar as the icon, and sets the title from the description resource.
 * Subclasses supply the remaining delegate methods, such as isNavigationVisible.
 */
package com.obsaria.poputchik.ui.navigation.backArrow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;

public abstract class ArrowDrawerDelegate implements ActionBarDrawerToggle.Delegate {

    private NavigationActivity mActivity;

    public ArrowDrawerDelegate(NavigationActivity activity) {
        mActivity = activity;
    }

    @Override
    public DrawerArrowDrawable getThemeUpIndicator() {
        return new DrawerArrowDrawableToggle(mActivity, getActionBarThemedContext());
    }

    @Override
    public Context getActionBarThemedContext() {
        return mActivity;
    }

    @Override
    @Deprecated
    public void setActionBarDescription(int contentDescRes) {
        //no-op
    }

    @Override
    public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        PLogger.log(String.format("setActionBarUpIndicator"));

        StateListDrawable drawable = new StateListDrawable();
        Drawable backgroundBlack = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.nav_arrow_background, null);
        LayerDrawable backgroundPressed = new LayerDrawable(new Drawable[]{backgroundBlack});
        drawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
        drawable.addState(new int[]{}, upDrawable);



        // A null drawable falls back to a new arrow from getThemeUpIndicator, so this path never
        // sets a null icon.
        Drawable actionBarUpDrawable = upDrawable == null ? getThemeUpIndicator() : upDrawable;
        mActivity.getSupportActionBar().setIcon(actionBarUpDrawable);
        // The content description resource becomes the activity title by way of setTitle.
        setTitle(mActivity.getString(contentDescRes));
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

}
