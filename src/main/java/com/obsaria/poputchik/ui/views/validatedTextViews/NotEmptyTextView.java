package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class NotEmptyTextView extends ValidatedTextView {
	public NotEmptyTextView(Context context) {
		super(context);
		setValidator(new SimpleNotEmptyValidator());
	}

	public NotEmptyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValidator(new SimpleNotEmptyValidator());
	}

	public NotEmptyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValidator(new SimpleNotEmptyValidator());
	}

	private class SimpleNotEmptyValidator implements IValidator {
		@Override
		public boolean isValid(String value) {
			// Unlike the edit-text version, this does no trimming, so "  " passes. Only null and
			// "" fail.
			return !TextUtils.isEmpty(value);
		}
	}
}
