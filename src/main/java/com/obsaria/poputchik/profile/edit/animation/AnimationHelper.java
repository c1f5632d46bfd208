/*
 * Builds short fade animations that move a view's alpha between half and full opacity over
 * ANIMATION_DURATION milliseconds; each call returns a new instance.
 */
package com.obsaria.poputchik.profile.edit.animation;

import android.view.animation.AlphaAnimation;

public class AnimationHelper {

    private static final int ANIMATION_DURATION = 100;

    /**
     * Private so the class is used only through its static methods.
     */
    private AnimationHelper() {
    }

    public static AlphaAnimation getFadeInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        return alphaAnimation;
    }

    public static AlphaAnimation getFadeOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        return alphaAnimation;
    }
}
