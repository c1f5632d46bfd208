package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

public class PasswordEditText extends ValidatedEditText {
	public PasswordEditText(Context context) {
		super(context);
		setValidator(new SimplePasswordValidator());
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValidator(new SimplePasswordValidator());
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValidator(new SimplePasswordValidator());
	}

    private class SimplePasswordValidator extends RegexValidator {
        /**
         * At least five characters, none of them whitespace. "abcde" passes, while "abcd" and "ab
         * cde" fail. Empty text fails too.
         */
        private static final String REGEX_PASSWORD = "^[\\S]{5,}$";

		public SimplePasswordValidator() {
            super(REGEX_PASSWORD);
		}
	}
}
