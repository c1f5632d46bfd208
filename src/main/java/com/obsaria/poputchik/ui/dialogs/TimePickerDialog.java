/*
 * Lets the user pick a time of day in 24-hour form, starting from a stored minute-of-day value or
 * from the current clock. The factory saves the title and the start time in the arguments and
 * makes the dialog its own button handler. getContent builds the picker and attaches the listener,
 * which then hears every wheel change. onClick calls the same listener once more with the final
 * hour and minute when the user confirms.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

import java.util.Calendar;

public class TimePickerDialog extends PBaseDialogFragment implements DialogInterface.OnClickListener {
    public final static String KEY_CUR_TIME = "cur_time";
    private android.widget.TimePicker.OnTimeChangedListener mListener;
    private TimePicker mPicker;

    /**
     * @param curTime - время в минутах от 00:00, -1 = текущее время
     */
    public static TimePickerDialog newInstance(Context ctx, String title, int curTime){
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.putArg("title", title)
                .putArg(KEY_CUR_TIME, curTime)
                .setButtons(dialog, getCancelBtn(ctx), getOkBtn(ctx));
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing argument gives null, which is treated the same as -1.
        Integer time = getArg(KEY_CUR_TIME, Integer.class);
        View v = inflater.inflate(R.layout.dialog_time_picker, container, false);
        mPicker = (TimePicker) v.findViewById(R.id.dialog_time_picker);
        mPicker.setIs24HourView(true);
        if (time == null || time == -1){
            Calendar cal = Calendar.getInstance();
            mPicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            mPicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        } else {
            // Splits minutes after midnight: 615 becomes hour 10 and minute 15.
            mPicker.setCurrentHour(time / 60);
            mPicker.setCurrentMinute(time % 60);
        }
        // The listener must be set before the view is created; otherwise the picker gets whatever
        // mListener holds at that moment and reports no live changes.
        mPicker.setOnTimeChangedListener(mListener);

        return v;
    }

    public TimePickerDialog setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener){
        mListener = listener;
        return this;
    }

    /*
    * Этот метод вызывается тогда,
    * когда пользователь кликает на кнопку
    * */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case 1:
                // Reuses the change callback to deliver the confirmed time, so a listener cannot
                // tell wheel moves from confirmation by the call alone.
                mListener.onTimeChanged(mPicker,
                        mPicker.getCurrentHour(),
                        mPicker.getCurrentMinute());
                dialog.dismiss();
                break;
            case 2:
                // As the last case, this needs no break; other which values are ignored.
                dialog.cancel();
        }
    }
}
