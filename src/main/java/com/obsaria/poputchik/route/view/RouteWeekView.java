/*
 * Row of checkboxes for picking days of the week, with the checked set reported as an int array.
 * Each CheckBox child has a String tag holding an integer. That integer is both the index into the
 * week_days_short labels and the day value reported and accepted. Any check change makes
 * onCheckedChanged gather all checked tags in child order and pass them to the listener, if one is
 * set.
 */
package com.obsaria.poputchik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;

import java.util.ArrayList;

public class RouteWeekView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	public interface DayChooseListener {
		public void datesChanged(int[] days);
	}

	private DayChooseListener listener;

	public RouteWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customInit(context);
	}

	public RouteWeekView(Context context) {
		super(context);
		customInit(context);
	}

	/**
	 * After this, check changes are no longer reported.
	 */
	public void removeListener() {
		this.listener = null;
	}

	public void setListener(DayChooseListener listener) {
		this.listener = listener;
	}

	private void customInit(Context context) {
		inflate(context, R.layout.route_week_control, this);
		String[] weekDaysShort = getResources().getStringArray(R.array.week_days_short);
		// Only direct children of this layout that are CheckBox instances get a label and the
		// change listener.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) view;
				checkBox.setOnCheckedChangeListener(this);
				// The tag must parse as an integer inside the label array; a non-numeric tag
				// throws NumberFormatException and an out-of-range one
				// ArrayIndexOutOfBoundsException.
				checkBox.setText(weekDaysShort[Integer.valueOf((String) checkBox.getTag())]);
			}
		}
	}

	/**
	 * Collects the tags of checked boxes in child order, e.g. boxes tagged 0 to 6 with 2 and 4
	 * checked give [2, 4]; with none checked the array is empty.
	 */
	private int[] getCheckedPoints() {
		ArrayList<Integer> checkedints = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) view;
				if (checkBox.isChecked()) {
					checkedints.add(Integer.valueOf((String) checkBox.getTag()));
				}
			}
		}
		final int[] resultArray = new int[checkedints.size()];
		for (int i = 0; i < resultArray.length; i++) {
			resultArray[i] = checkedints.get(i);
		}
		return resultArray;
	}

	/**
	 * Clears every box, then checks those whose tag matches; values with no matching tag are
	 * ignored. Each box whose state actually changes fires onCheckedChanged, so the listener also
	 * sees intermediate arrays, and its last call reports the final set.
	 */
	public void setChecked(int[] checkedDays) {
		setAllChecked(false);
		for (int checkedDay : checkedDays) {
			CheckBox checkBox = (CheckBox) findViewWithTag(String.valueOf(checkedDay));
			if (checkBox != null) {
				checkBox.setChecked(true);
			}
		}
	}

	public void setAllChecked(boolean isChecked) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) view;
				checkBox.setChecked(isChecked);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listener != null) {
			listener.datesChanged(getCheckedPoints());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
