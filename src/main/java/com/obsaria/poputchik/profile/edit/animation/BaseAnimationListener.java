package com.obsaria.poputchik.profile.edit.animation;

import android.view.animation.Animation;

/**
 * AnimationListener that does nothing, so subclasses override only the callback they need.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
