package com.obsaria.poputchik.view.validatedTextViews;

import android.text.TextUtils;

import java.util.regex.Pattern;

import junit.framework.Assert;

/**
 * Validator that accepts a value matching a whole regular expression, with an option to let empty
 * values pass as well.
 */
public class RegexValidator implements IValidator {
	private String mPattern;
	private Boolean isEmptyAllowed;

	public RegexValidator(String pattern, boolean isEmptyAllowed) {
		mPattern = pattern;
		this.isEmptyAllowed = isEmptyAllowed;
	}

	public RegexValidator(String pattern) {
		this(pattern, false);
	}

	@Override
	public boolean isValid(String value) {
		Assert.assertNotNull(mPattern);
		// Empty values pass early only when allowed; otherwise Pattern.matches needs the entire
		// string to match, so "\\d+" accepts "42" but not "a42".
		return (TextUtils.isEmpty(value) && isEmptyAllowed) || Pattern.matches(mPattern, value);
	}
}
