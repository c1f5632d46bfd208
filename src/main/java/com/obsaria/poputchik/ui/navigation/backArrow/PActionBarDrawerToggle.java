/*
 * Drives the toolbar's navigation icon and the activity title from the fragment back stack. The
 * constructor sets a DrawerArrowDrawable as the toolbar icon. It also sets a click handler that
 * opens or closes the start drawer at the bottom of the stack and goes back everywhere else. The
 * caller passes the stack entry count to onStackChanged. Whenever the count crosses between
 * one-or-fewer and more, the shared arrow animates and the title is reset.
 */
package com.obsaria.poputchik.ui.navigation.backArrow;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragmentInterface;

public class PActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private NavigationActivity mActivity;
    private final ArrowDrawerDelegate mActivityImpl;
    private DrawerArrowDrawable mArrow;
    private final DrawerLayout mDrawerLayout;

    /**
     * The field starts as CLEAR, so a first onStackChanged with zero or one entries neither
     * animates nor retitles.
     */
    private StackState mCurStackState = StackState.CLEAR;

    public PActionBarDrawerToggle(NavigationActivity activity, Toolbar toolbar, DrawerLayout drawerLayout) {
        mActivity = activity;
        // The anonymous subclass supplies only isNavigationVisible. Here the delegate is used to
        // build the arrow drawable.
        mActivityImpl = new ArrowDrawerDelegate(activity) {
            @Override
            public boolean isNavigationVisible() {
                return true;
            }
        };
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity.onBottomOfStack()) {
                    toggle();
                } else {
                    mActivity.onBackPressed();
                }
            }
        });
        // The same arrow instance sits on the toolbar and is animated later, so changes to its
        // progress appear on the icon.
        mArrow = mActivityImpl.getThemeUpIndicator();
        toolbar.setNavigationIcon(mArrow);
        mDrawerLayout = drawerLayout;
    }

    public void syncState() {
        mActivity.setTitle(mActivity.isClearStack()
                ? mActivity.getString(R.string.app_name)
                : ((NavigationFragmentInterface) mActivity.getTopStackFragment()).getTitle(mActivity));
    }

    private void toggle() {
        // Closes the start drawer if any part of it is visible, and opens it otherwise.
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    public void onStackChanged(int countOnEntries) {
        // One entry or fewer counts as clear, so a count of 1 gives CLEAR and 2 gives NOT_CLEAR.
        final StackState newStackState = countOnEntries <= 1 ? StackState.CLEAR : StackState.NOT_CLEAR;

        if (mCurStackState != newStackState) {
            if (newStackState == StackState.CLEAR) {
                // Progress runs from 1 to 0. DrawerArrowDrawable draws 0 as the three-line icon
                // and 1 as the arrow, so this turns the arrow back into lines.
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setEvaluator(new FloatEvaluator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mArrow.setProgress((float) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            } else {
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setEvaluator(new FloatEvaluator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mArrow.setProgress((float) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
            // The new state is recorded only on a change. Repeated calls whose count stays on the
            // same side therefore skip both the animation and the title update.
            mCurStackState = newStackState;
            syncState();
        }
    }

    private enum StackState {
        CLEAR, NOT_CLEAR,
    }
}
