package com.obsaria.poputchik.ui.navigation.backArrow;

import android.app.Activity;
import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer arrow whose position is its progress: 0 shows the burger, 1 the back arrow. At either
 * end the arrow is mirrored so it turns the same way in both directions.
 */
public class DrawerArrowDrawableToggle extends DrawerArrowDrawable implements DrawerToggle {

    public DrawerArrowDrawableToggle(Activity activity, Context themedContext) {
        super(themedContext);
    }

    @Override
    public void setPosition(float position) {
        if (position == 1f) {
            setVerticalMirror(true);
        } else if (position == 0f) {
            setVerticalMirror(false);
        }
        setProgress(position);
    }

    @Override
    public float getPosition() {
        return getProgress();
    }
}
