package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

public class IntegerEditText extends ValidatedEditText {

    /**
     * One or more digits and nothing else. "42" passes, while "-3", "4.5" and empty text fail.
     * There is no upper limit on size.
     */
    private static final String REGEX_INTEGER = "^\\d+$";

	public IntegerEditText(Context context) {
		super(context);
		setValidator(new RegexValidator(REGEX_INTEGER));
	}

	public IntegerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValidator(new RegexValidator(REGEX_INTEGER));
	}

	public IntegerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValidator(new RegexValidator(REGEX_INTEGER));
	}
}
