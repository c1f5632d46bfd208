package com.obsaria.poputchik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.obsaria.poputchik.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Alert dialog holding a single year NumberPicker. The chosen year is reported through
 * YearSelectListener when the done button is pressed.
 */
public class YearPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface YearSelectListener {
        public void onYearSet(int year);
    }

    private NumberPicker yearPicker;
    private YearSelectListener yearSelectListener;

    private INegativeButtonListener mDeleteButtonListener;


    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public YearPickerDialog(Context context) {
        super(context);
        customInit();
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param theme   the resource identifier of the theme against which to inflate
     *                this dialog, or 0 to use the parent
     *                {@code context}'s default alert dialog theme
     */
    protected YearPickerDialog(Context context, int theme) {
        super(context, theme);
        customInit();
    }

    /**
     * @param context          The context the view is running in, through which it can
     *                         access the current theme, resources, etc.
     * @param cancelable       Whether the dialog is cancelable
     * @param cancelListener   {@link DialogInterface.OnCancelListener} to use, or {@code null}
     *                         to not use one
     */
    protected YearPickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customInit();
    }

    private void customInit() {
        // 0 means no icon resource.
        setIcon(0);
        setTitle(R.string.profile_edit_screen_car_year_chooser_dlg_title);
        Context context = getContext();
        // Only the positive button is registered here. The negative branch in onClick runs only if
        // a caller adds a negative button with this dialog as its listener.
        setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.time_set_custom_dialog_done), this);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.profile_edit_car_year_picker, null);
        setView(view);
        // The picker is looked up in the inflated view because the dialog's own content is not
        // created yet.
        yearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
    }

    /**
     * Initialize the range and the displayed value of the year picker.
     *
     * @param maxValue     max year
     * @param minValue     min year
     * @param defaultValue the first displayed year
     */
    public void initYearPicker(int maxValue, int minValue, int defaultValue) {
        // The value is set last so that it is placed within the new range rather than the old one.
        // defaultValue should lie between minValue and maxValue.
        yearPicker.setMinValue(minValue);
        yearPicker.setMaxValue(maxValue);
        yearPicker.setValue(defaultValue);
    }

    public void setYearSelectListener(YearSelectListener yearSelectListener) {
        this.yearSelectListener = yearSelectListener;
    }

    /**
     * The listener is called when the negative button is pressed.
     */
    public void setNegativeButtonListener(INegativeButtonListener DeleteButtonListener) {
        this.mDeleteButtonListener = DeleteButtonListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button id is ignored.
        switch (which) {
            case BUTTON_POSITIVE:
                if (yearSelectListener != null) {
                    // The year is read from the picker at click time.
                    yearSelectListener.onYearSet(yearPicker.getValue());
                }
                break;
            case BUTTON_NEGATIVE:
                if (mDeleteButtonListener != null) {
                    mDeleteButtonListener.onNegativeButtonPressed();
                }
                break;
        }
    }

    /**
     * Callback for the negative button, if one is added.
     */
    public interface INegativeButtonListener {
        void onNegativeButtonPressed();
    }
}
