package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that the user cannot scroll: it takes no touches for itself and leaves them to its
 * children. The code moves it with scrollTo.
 */
public class DisabledScrollView extends ScrollView {

	public DisabledScrollView(Context context) {
		super(context);
	}

	public DisabledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisabledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
