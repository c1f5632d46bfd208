/*
 * Shows its own RouteTimePicker and reports the chosen hour and minute to a listener typed for
 * that picker. The constructor fills the picker and sets it as the dialog's view, and onClick
 * reads it.
 */
package com.obsaria.poputchik.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The platform TimePickerDialog showing a RouteTimePicker, which it hands to its listener when the
 * time is set.
 */
public class RouteTimePickerDialog extends TimePickerDialog {

	public interface OnTimeSetListener {
		void onTimeSet(RouteTimePicker view, int hourOfDay, int minute);
	}

	private final RouteTimePicker mPicker;
	private final OnTimeSetListener mListener;

	public RouteTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		// The platform listener is null, so results reach the caller only through onClick below.
		super(context, null, hourOfDay, minute, is24HourView);
		mListener = listener;
		mPicker = new RouteTimePicker(getContext());
		mPicker.setIs24HourView(is24HourView);
		mPicker.setCurrentHour(hourOfDay);
		mPicker.setCurrentMinute(minute);
		setView(mPicker);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Only the positive button reports a time, and with no listener the call is skipped.
		if (which == BUTTON_POSITIVE && mListener != null) {
			mListener.onTimeSet(mPicker, mPicker.getCurrentHour(), mPicker.getCurrentMinute());
		}
	}
}
