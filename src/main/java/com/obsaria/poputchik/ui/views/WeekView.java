/*
 * Row or column of day toggle buttons that records which days are checked as a list of button
 * positions. init inflates one of two layouts depending on the fill-width attribute, labels the
 * toggles from the short week-day names and hooks each one to the changes notifier. Validity,
 * meaning at least one day checked, is shared: every toggle ends up with the same validator and a
 * listener that forwards its validity changes to registered listeners and redraws all toggles.
 * setState and getState translate between positions and checked flags.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.validatedTextViews.ChangesNotifier;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidatedField;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidator;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a weekly map of toggle buttons.
 * The checked days are returned as a List<Integer> of button indexes.
 */
public class WeekView extends LinearLayout implements IValidatedField{
    /**
     * Rebuilt on each pass of init's loop; the one left after the loop is the validator shared by
     * every toggle.
     */
    private IValidator mValidator;

    private List<SquareToggleButton> tbDays = new ArrayList<>();
    private List<IStateChangedListener> mListeners = new ArrayList<>();

    private ChangesNotifier mChangesListener;

    private boolean mFillWidth = false;

    public WeekView(Context context) {
        super(context);
        init(true);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WeekView, 0, 0);
        boolean enabled = true;
        try {
            // attribute indexes: 0 - enabled, 1 - fill width
            enabled = a.getBoolean(0, true);
            mFillWidth = a.getBoolean(1, false);
        } finally {
            // The typed array is recycled even if reading an attribute fails.
            a.recycle();
        }

        init(enabled);
    }

    private void init(boolean enabled) {
        // mFillWidth must be set before this call, which is why the attribute constructor parses
        // attributes before init; the plain constructor always uses the fill-height layout.
        inflate(getContext(), (mFillWidth) ? R.layout.view_week_fill_width : R.layout.view_week_fill_height, this);
        // In the layout editor the views are inflated but not wired, and setEnabled skips its work
        // there too.
        if (isInEditMode()) {
            return;
        }

        String[] weekDays = getResources().getStringArray(R.array.week_days_short);

        LinearLayout llWeek = (LinearLayout) getChildAt(0);

        // We can add some extra non-button views to view_week.xml
        int k = 0;
        // k counts only toggle buttons, so other children are skipped without shifting the day
        // labels.
        for (int i = 0; i < llWeek.getChildCount(); i++) {
            View child = llWeek.getChildAt(i);
            if (!(child instanceof ToggleButton)) {
                continue;
            }

            ToggleButton tb = (ToggleButton) child;
            // Toggles beyond the number of day names keep their layout text and get no changes
            // listener, but still join tbDays and validation.
            if (k < weekDays.length) {
                tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mChangesListener != null) {
                            mChangesListener.notifyChanges();
                        }
                    }
                });

                tb.setText(weekDays[k]);
                tb.setTextOn(weekDays[k]);
                tb.setTextOff(weekDays[k]);
            }
            tbDays.add((SquareToggleButton) child);
            mValidator = new IValidator() {
                @Override
                public boolean isValid(String value) {
                    // True unless every toggle is unchecked; the string argument is ignored.
                    return !FunList.newList(tbDays).forall(new Func1<SquareToggleButton, Boolean>() {
                        @Override
                        public Boolean call(SquareToggleButton btn) {
                            return !btn.isChecked();
                        }
                    });
                }
            };

            final IStateChangedListener weekDayListener = new IStateChangedListener() {
                @Override
                public void onValidStateChanged(boolean isValidState) {
                    for (IStateChangedListener otherListener: mListeners) {
                        otherListener.onValidStateChanged(isValidState);
                    }

                    for (SquareToggleButton button: tbDays) {
                        button.refreshDrawableState();
                    }
                }
            };

            // Reassigning all buttons collected so far leaves every toggle with the validator and
            // listener from the last pass.
            for (SquareToggleButton button: tbDays) {
                button.setValidator(mValidator);
                button.setValidStateChangeListener(weekDayListener);
            }
            k++;
        }
        setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (isInEditMode()) {
            return;
        }

        for (ToggleButton tb : tbDays) {
            tb.setEnabled(isEnabled);
        }
    }

    public void setState(List<Integer> state) {
        // All days are cleared first, so null or an empty list leaves none checked; positions at
        // or beyond the button count are ignored.
        for (int i = 0; i < tbDays.size(); i++) {
            tbDays.get(i).setChecked(false);
        }

        if (state == null) return;

        for (Integer i : state) {
            if (i < tbDays.size()) {
                tbDays.get(i).setChecked(true);
            }
        }
    }

    public List<Integer> getState() {
        List<Integer> state = new ArrayList<>();
        // Positions follow layout order; e.g. with the first and third toggles checked the result
        // is [0, 2].
        for (int i = 0; i < tbDays.size(); i++) {
            if (tbDays.get(i).isChecked()) {
                state.add(i);
            }
        }
        return state;
    }

    @Override
    public void addStateChangedListener(IStateChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Ignored: the built-in rule of at least one checked day stays in place.
     */
    @Override
    public void setValidator(IValidator validator) {
    }

    @Override
    public boolean stateIsValid() {
        // Valid when at least one day is checked
        return mValidator != null && mValidator.isValid("");
    }

    public void setChangesListener(ChangesNotifier changesListener) {
        mChangesListener = changesListener;
    }
}
