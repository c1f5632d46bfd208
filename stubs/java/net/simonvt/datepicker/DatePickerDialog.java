// Stand-in for net.simonvt android-datepicker (not served by any registry): an AlertDialog holding
// a DatePicker, with OK and Cancel buttons.
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * OK reports the picked date to the listener; Cancel cancels the dialog. The month is zero-based,
 * as in Calendar.
 */
public class DatePickerDialog extends AlertDialog {
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;

	public DatePickerDialog(Context context, final OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		mDatePicker = new DatePicker(context);
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					mDatePicker.clearFocus();
					callBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}
}
