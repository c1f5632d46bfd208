package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.text.TextUtils;

import java.util.regex.Pattern;

import junit.framework.Assert;

public class RegexValidator implements IValidator {
	private String mPattern;
    private Boolean isEmptyAllowed;

	public RegexValidator(String regexPattern, boolean allowEmpty) {
		mPattern = regexPattern;
        isEmptyAllowed = allowEmpty;
	}

	public RegexValidator(String regexPattern) {
        this(regexPattern, false);
	}

	@Override
	public boolean isValid(String value) {
		Assert.assertNotNull(mPattern);
		// Empty text passes only when allowed. Otherwise it still goes to the pattern, which must
		// match the whole input.
		return (TextUtils.isEmpty(value) && isEmptyAllowed)
                ||
                Pattern.matches(mPattern, value);
	}
}
