/*
 * A ValidatedEditText that counts its text as valid only when it is an e-mail address; every
 * constructor installs the validator.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;

public class EmailEditText extends ValidatedEditText {
	public EmailEditText(Context context) {
		super(context);
		setValidator(new SimpleEmailValidator());
	}

	public EmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValidator(new SimpleEmailValidator());
	}

	public EmailEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValidator(new SimpleEmailValidator());
	}

	private class SimpleEmailValidator implements IValidator {
		@Override
		public boolean isValid(String value) {
			// matches() needs the whole text to fit the pattern, so surrounding spaces or an empty
			// field make it invalid.
			return Patterns.EMAIL_ADDRESS.matcher(value).matches();
		}
	}

}
