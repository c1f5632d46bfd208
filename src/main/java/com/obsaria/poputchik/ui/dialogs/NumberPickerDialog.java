/*
 * Shows a NumberPicker whose max, min and initial value come from arguments set in newInstance.
 * getContent applies them and attaches any listener given earlier through
 * setOnValueChangedListener. The dialog is its own button click listener. NumberPickerInterface is
 * a listener base whose subclasses can read the picker's current value.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

/**
 * Number picker dialog.
 */
public class NumberPickerDialog extends PBaseDialogFragment implements DialogInterface.OnClickListener {
    private static final String MAX_NUM = "max";
    private static final String MIN_NUM = "min";
    private static final String CUR_NUM = "cur";
    private NumberPicker mNumberPicker;
    private NumberPicker.OnValueChangeListener mOnValueChangedListener;

    /**
     * Create new dialog with Number Picker to select integer number from specified range.
     *
     * @param ctx       Application context to get buttons from.
     * @param title     Title of dialog.
     * @param max       Maximum selectable value.
     * @param min       Minimum selectable value.
     * @param selection Value to show as initially selected.
     * @return New instance of Number Picker dialog.
     */
    public static NumberPickerDialog newInstance(Context ctx, String title, int max, int min, int selection) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        // Everything is kept as arguments for getContent. There -1 means "not set", so -1 cannot
        // be used as max, min or selection.
        dialog.putArg("title", title).putArg(MAX_NUM, max).putArg(MIN_NUM, min).putArg(CUR_NUM, selection);
        dialog.setButtons(dialog, getCancelBtn(ctx), getOkBtn(ctx));
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_number_picker, container, false);
        mNumberPicker = (NumberPicker) v.findViewById(R.id.number_picker);
        // A value of -1 leaves the picker's own setting for that field in place.
        int max = getArg(MAX_NUM, Integer.class, -1);
        int min = getArg(MIN_NUM, Integer.class, -1);
        int cur = getArg(CUR_NUM, Integer.class, -1);
        if (max != -1) {
            mNumberPicker.setMaxValue(max);
        }
        if (min != -1) {
            mNumberPicker.setMinValue(min);
        }
        // Set after the range, because the picker keeps its value inside the range it has at that
        // moment.
        if (cur != -1) {
            mNumberPicker.setValue(cur);
        }
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Stops scrolling past max back to min.
        mNumberPicker.setWrapSelectorWheel(false);
        // Only a listener set before the view is built gets attached here.
        mNumberPicker.setOnValueChangedListener(mOnValueChangedListener);
        return v;
    }

    public NumberPickerDialog setOnValueChangedListener(NumberPicker.OnValueChangeListener onValueChangedListener) {
        mOnValueChangedListener = onValueChangedListener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles codes 1 and 2 only: 1 dismisses, 2 cancels, and any other code does nothing.
        switch (which) {
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.cancel();
                break;
        }
    }

    /**
     * An inner class, so each instance reads its own dialog's picker. getPickerValue needs
     * getContent to have run, since mNumberPicker is assigned there.
     */
    public abstract class NumberPickerInterface implements DialogInterface.OnClickListener {
        public int getPickerValue() {
            return mNumberPicker.getValue();
        }
    }
}
