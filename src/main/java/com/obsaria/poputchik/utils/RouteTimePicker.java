/*
 * Adds no behaviour of its own: each constructor only forwards to TimePicker, so the class just
 * gives the dialog's listener a distinct picker type.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The platform TimePicker under the name RouteTimePickerDialog reports with.
 */
public class RouteTimePicker extends TimePicker {

	public RouteTimePicker(Context context) {
		super(context);
	}

	public RouteTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RouteTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
