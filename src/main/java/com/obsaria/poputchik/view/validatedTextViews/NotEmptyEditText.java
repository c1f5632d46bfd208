/*
 * An edit field that is valid only when its text is non-empty. Each constructor first builds a
 * ValidatedEditText and then installs a private validator, so the whole file just fixes which rule
 * that parent applies.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class NotEmptyEditText extends ValidatedEditText {

    /**
     * The validator is set after super returns; setValidator then judges the text set during super
     * construction.
     */
    public NotEmptyEditText(Context context) {
        super(context);
        setValidator(new SimpleNotEmptyValidator());
    }

    public NotEmptyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValidator(new SimpleNotEmptyValidator());
    }

    public NotEmptyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setValidator(new SimpleNotEmptyValidator());
    }

    private class SimpleNotEmptyValidator implements IValidator {

        @Override
        public boolean isValid(String value) {
            // TextUtils.isEmpty treats both null and zero length as empty, so any single
            // character, even a space, makes the field valid.
            return !TextUtils.isEmpty(value);
        }
    }
}
