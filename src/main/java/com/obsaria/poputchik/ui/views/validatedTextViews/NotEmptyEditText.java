package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class NotEmptyEditText extends ValidatedEditText {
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

	public static class SimpleNotEmptyValidator implements IValidator {
		@Override
		public boolean isValid(String value) {
			// Whitespace-only text counts as empty: "  " fails and " a " passes. Null is checked
			// first because trim() would throw on it.
			return value != null && !TextUtils.isEmpty(value.trim());
		}
	}
}
