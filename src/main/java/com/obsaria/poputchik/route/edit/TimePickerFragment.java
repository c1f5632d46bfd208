/*
 * Dialog fragment that opens a 24-hour time picker seeded from its arguments. It passes the chosen
 * hour and minute, together with a point type taken from the same arguments, to a
 * RoutePointTimeSetListener. The dialog class used depends on the platform, each calls back into
 * its own onTimeSet overload, and both overloads forward in the same way. show and onDismiss keep
 * a flag that isDialogShown exposes.
 */
package com.obsaria.poputchik.route.edit;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TimePicker;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.RouteTimePicker;
import com.obsaria.poputchik.utils.RouteTimePickerDialog;

import java.util.Calendar;

public class TimePickerFragment
        extends DialogFragment
        implements RouteTimePickerDialog.OnTimeSetListener,
            TimePickerDialog.OnTimeSetListener
{
    /**
     * Argument key for the initial time as minutes since midnight; -1 or an absent value means the
     * current time is used.
     */
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_TIME_TYPE = "extra_type";

    private RoutePointTimeSetListener listener;
    private int pointType = -1;

    private Debug debug = new Debug(this){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    /**
     * True from show(FragmentTransaction, String) until onDismiss.
     */
    private boolean isDialogShown = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour, minute;

        // Arguments must be set before the dialog is created, because they are read without a null
        // check.
        Bundle args = getArguments();
        int time = args.getInt(EXTRA_TIME, -1);
        if(time != -1){
            // Minutes since midnight are split into hour and minute, so 615 gives 10 and 15.
            hour = time / 60;
            minute = time % 60;
        } else {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // A missing type reads as 0, since getInt returns zero when no default is given.
        pointType = args.getInt(EXTRA_TIME_TYPE);

        // Create the time picker dialog and return it
        Dialog tpd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            ? new RouteTimePickerDialog(getActivity(), this, hour, minute, true)
            : new TimePickerDialog(getActivity(), this, hour, minute, true);

        return tpd;
    }

    public interface RoutePointTimeSetListener{
        void onTimeSet(int hour, int min, int pointType);
    }

    public void setListener(RoutePointTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        isDialogShown = true;
        return super.show(transaction, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isDialogShown = false;
        debug.log("onDismiss");
    }

    @Override
    public void onTimeSet(RouteTimePicker view, int hour, int minute) {
        if (listener != null) {
            listener.onTimeSet(hour, minute, pointType);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (listener != null) {
            listener.onTimeSet(hour, minute, pointType);
        }
    }

    public boolean isDialogShown() {
        return isDialogShown;
    }
}
