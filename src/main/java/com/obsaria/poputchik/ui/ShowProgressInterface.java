/*
 * Lets a component request a progress indicator, optionally animated.
 */
package com.obsaria.poputchik.ui;

public interface ShowProgressInterface {
    public void showProgress(boolean animate);
}
