/*
 * Gesture listener that also receives the finger-up event of a gesture.
 */
package com.obsaria.poputchik.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnScrollGestureListener extends GestureDetector.OnGestureListener {
	boolean onUp(MotionEvent e);
}
