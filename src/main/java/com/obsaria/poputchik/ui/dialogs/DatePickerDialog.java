package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date picker dialog. Use this dialog with {@link #newInstance(Context, String, long, long, long) newInstance} method to change
 * configuration of dialog ({@link #getCancelBtn(Context) cancel button} and {@link #getOkBtn(Context) ok button},
 * dialog title, initial date and min/max date selectable values).
 * <b>NOTE</b>: min and max dates are used only if they were not equal to -1, so use -1 if you don't want to specify them, 0 will be also interpreted as a value.
 *
 * @see android.widget.DatePicker
 */
public class DatePickerDialog extends PBaseDialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_MAX_DATE = "max";
    private static final String KEY_MIN_DATE = "min";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private DatePicker picker;
    private DatePicker.OnDateChangedListener mListener;

    /**
     * Create new date picker dialog.
     *
     * @param ctx   Application context. Used to get default buttons.
     * @param title Dialog title to show.
     * @param date  Init date to show.
     * @param max   Maximum selectable date.
     * @param min   Minimum selectable date.
     * @return New instance of dialog to show.
     */
    public static DatePickerDialog newInstance(Context ctx, String title, long date, long max, long min) {
        // Note that max comes before min in the parameter list.
        DatePickerDialog dialog = new DatePickerDialog();
        Calendar cal = GregorianCalendar.getInstance();
        // Year, month and day are read in the device's default time zone. The month is zero-based
        // (March is 2), as DatePicker.init expects.
        cal.setTimeInMillis(date);
        dialog.putArg("title", title)
                .putArg(KEY_YEAR, cal.get(Calendar.YEAR))
                .putArg(KEY_MONTH, cal.get(Calendar.MONTH))
                .putArg(KEY_DAY, cal.get(Calendar.DAY_OF_MONTH))
                .putArg(KEY_MAX_DATE, max)
                .putArg(KEY_MIN_DATE, min);
        dialog.setButtons(dialog, getCancelBtn(ctx), getOkBtn(ctx));
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_date_picker, container, false);
        picker = (DatePicker) v.findViewById(R.id.dialog_date_picker);
        Calendar cln = Calendar.getInstance();
        // Each part falls back to today's value when its argument is missing.
        picker.init(getArg(KEY_YEAR, Integer.class, cln.get(Calendar.YEAR)),
                getArg(KEY_MONTH, Integer.class, cln.get(Calendar.MONTH)),
                getArg(KEY_DAY, Integer.class, cln.get(Calendar.DAY_OF_MONTH)), mListener);
        // Keeps the inner text fields from taking focus, so no soft keyboard opens.
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        long max = getArg(KEY_MAX_DATE, Long.class, -1l);
        long min = getArg(KEY_MIN_DATE, Long.class, -1l);
        // -1 means unset. Any other value, including 0, is applied as a bound, so -1 itself cannot
        // be used as a date limit.
        if (max != -1) {
            picker.setMaxDate(max);
        }
        if (min != -1) {
            picker.setMinDate(min);
        }
        return v;
    }

    /**
     * The listener is read when the view is built, so set it before showing. It is a field, not an
     * argument, so a recreated dialog has none.
     */
    public DatePickerDialog setDateChangeListener(DatePicker.OnDateChangedListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button code 1 dismisses and code 2 cancels; other codes do nothing.
        switch (which) {
            case 1:
                dismiss();
                break;
            case 2:
                dialog.cancel();
                break;
        }
    }
}
