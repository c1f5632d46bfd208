/*
 * Lets a screen supply the name it is reported under in screen tracking.
 */
package com.obsaria.poputchik.ui;

public interface ITrackedScreen {
    String getTrackedScreenName();
}
