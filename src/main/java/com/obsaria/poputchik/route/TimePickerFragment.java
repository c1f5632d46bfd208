/*
 * Shows a 24-hour time picker for one point of a route and reports the chosen time to a listener
 * together with that point's type. onCreateDialog reads the start time and point type from the
 * fragment arguments. It then builds the RouteTimePickerDialog on API 11 and above, or the
 * platform TimePickerDialog below that, and either dialog calls back into this fragment, which
 * forwards hour, minute and pointType. A listener must be set through setListener, or picks are
 * dropped.
 */
package com.obsaria.poputchik.route;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.RouteTimePicker;
import com.obsaria.poputchik.utils.RouteTimePickerDialog;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements RouteTimePickerDialog.OnTimeSetListener, TimePickerDialog.OnTimeSetListener {
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_TIME_TYPE = "extra_type";
    private RoutePointTimeSetListener listener;
    /**
     * Stays -1 until onCreateDialog reads the point type from the arguments.
     */
    private int pointType = -1;

    private Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // time is given in minutes of the day, -1 when not set
        int time = arguments.getInt(EXTRA_TIME, -1);
        int hour = 0;
        int minute = 0;

        // A stored time is split into hour and minute: 545 gives 9 and 5.
        if (time != -1) {
            hour = time / 60;
            minute = time % 60;
        } else {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // Read with no default, so a missing type becomes 0.
        pointType = arguments.getInt(EXTRA_TIME_TYPE);
        return (Build.VERSION.SDK_INT >= 11) ?
                new RouteTimePickerDialog(getActivity(), this, hour, minute, true) :
                new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    public void setListener(RoutePointTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        debug.log("onDismiss");
    }

    @Override
    public void onTimeSet(RouteTimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute, pointType);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute, pointType);
        }
    }

    public interface RoutePointTimeSetListener {
        void onTimeSet(int hour, int min, int pointType);
    }

}
