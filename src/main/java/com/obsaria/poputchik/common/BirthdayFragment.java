/*
 * Shows a birthday field that opens a date picker on touch, keeps the chosen date as a millisecond
 * timestamp and checks that the user is at least fourteen years old. Dates go from the picker
 * through onDateSetListener into setBirthday, which stores the value, rewrites the field and
 * notifies BirthdayChangeListener. A value of -1 means no birthday. isValidBirthday relies on the
 * field's validator when the view exists, and otherwise repeats the age check on the stored value.
 */
package com.obsaria.poputchik.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.InnerFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.RegexValidator;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class BirthdayFragment extends InnerFragment implements  View.OnTouchListener {
    /**
     * Accepts any non-empty text; the age rule is added by the validator built in onCreateView.
     */
    public final static String REGEX_BDAY = "^.+$";
    private BirthdayChangeListener changeListener;
    /**
     * Stops a second picker from opening while one is showing; it is cleared when the picker is
     * dismissed.
     */
    private boolean isDatepickerShowing;
    DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * -1 means unset, which shows as empty text and always fails isValidBirthday.
     */
    private long mBirthday = -1;

    /**
     * setBirthday runs before the listener is stored, so this listener is not told about the first
     * value.
     */
    public void setupFragment(long birthday, BirthdayChangeListener birthdayChangeListener){
        setBirthday(birthday);
        changeListener = birthdayChangeListener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_birthday_view, container, false);

        tvBirthday = (ValidatedTextView) view.findViewById(R.id.profile_et_bday);
        tvBirthday.setValidator(new RegexValidator(REGEX_BDAY) {
            @Override
            public boolean isValid(String text) {
                boolean isValid = super.isValid(text);
                if (isValid) {
                    Calendar maximumBirthday = Calendar.getInstance();
                    // The cut-off is today's date moved back fourteen years, keeping the current
                    // time of day, and the birthday must fall strictly before it.
                    maximumBirthday.set(maximumBirthday.get(Calendar.YEAR) - 14, maximumBirthday.get(Calendar.MONTH), maximumBirthday.get(Calendar.DAY_OF_MONTH));
                    Calendar userBirthday = Calendar.getInstance();
                    DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        // Expects the field text in dd-MM-yyyy form; text that does not parse
                        // raises a RuntimeException instead of failing the check.
                        userBirthday.setTimeInMillis(format.parse(text).getTime());
                    }
                    catch (ParseException e) {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                    isValid = (userBirthday.before(maximumBirthday));
                }
                return isValid;
            }
        });
        tvBirthday.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the field with any birthday that was set before the view existed.
        show();
    }

    private ValidatedTextView tvBirthday;

    private void show(){
        if(tvBirthday != null)
            tvBirthday.setText(mBirthday != -1 ? Utils.tsToUtcDateTimeString(mBirthday) : "");
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year,
                              int monthOfYear,
                              int dayOfMonth) {
            Long ts = Utils.ymdToUtcTs(year, monthOfYear, dayOfMonth);
            setBirthday(ts);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showBirthdayDialog();
            // Consumes the press so that touching the field opens the picker.
            return true;
        }
        return false;
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void showBirthdayDialog(){
        if(!isDatepickerShowing){
            isDatepickerShowing = true;
            Calendar maximumBirthday = Calendar.getInstance();
            maximumBirthday.set(maximumBirthday.get(Calendar.YEAR) - 14, maximumBirthday.get(Calendar.MONTH), maximumBirthday.get(Calendar.DAY_OF_MONTH));

            // A stored birthday is read through a UTC calendar; with none stored, the picker
            // starts at the latest allowed date.
            Calendar userBirthday = mBirthday != -1 ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
            if(mBirthday != -1)
                userBirthday.setTimeInMillis(mBirthday);
            else
                userBirthday.setTimeInMillis(maximumBirthday.getTimeInMillis());

            DatePickerDialog d = new DatePickerDialog(getActivity(),  onDateSetListener, userBirthday.get(Calendar.YEAR), userBirthday.get(Calendar.MONTH),
                    userBirthday.get(Calendar.DAY_OF_MONTH));
            // The outside dismiss listener is called first, then the guard is reset so the next
            // touch can open a picker again.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mOnDismissListener != null)
                        mOnDismissListener.onDismiss(dialog);
                    isDatepickerShowing = false;
                }
            });
            // Keeps the picker from offering any date that would fail the fourteen-year rule.
            d.getDatePicker().setMaxDate(maximumBirthday.getTimeInMillis());
            d.show();
        }
    }

    public interface BirthdayChangeListener {
        void onBirthdayChanged(long birthday);
    }

    public long getBirthday(){
        return mBirthday;
    }

    public void setBirthday(long birthday){
        mBirthday = birthday;
        show();
        if(changeListener != null)
            changeListener.onBirthdayChanged(birthday);
    }

    /**
     * With a view, the result is the text field's validation state; without one, the same cut-off
     * is checked on the stored timestamp, and -1 is always invalid.
     */
    public boolean isValidBirthday(){
        boolean isValid = true;
        if(tvBirthday != null)
            isValid = tvBirthday.stateIsValid();
        else {
            Calendar maximumBirthday = Calendar.getInstance();
            maximumBirthday.set(maximumBirthday.get(Calendar.YEAR) - 14,
                    maximumBirthday.get(Calendar.MONTH),
                    maximumBirthday.get(Calendar.DAY_OF_MONTH));
            Calendar userBirthday = Calendar.getInstance();
            userBirthday.setTimeInMillis(mBirthday);
            isValid = mBirthday != -1 && userBirthday.before(maximumBirthday);
        }

        return isValid;
    }
}
