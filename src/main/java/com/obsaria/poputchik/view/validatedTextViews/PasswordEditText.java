/*
 * An edit field whose text passes only as a password of five or more non-whitespace characters,
 * checked by a RegexValidator subclass installed after each constructor.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

public class PasswordEditText extends ValidatedEditText
{

	public PasswordEditText(Context context)
	{
		super(context);
		setValidator(new SimplePasswordValidator());
	}

	public PasswordEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setValidator(new SimplePasswordValidator());
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setValidator(new SimplePasswordValidator());
	}

	private class SimplePasswordValidator extends RegexValidator
	{
		/**
		 * The whole value must be five or more non-whitespace characters: "abcde" passes, while
		 * "abcd" and "ab cde" fail, and the one-argument constructor makes an empty value fail
		 * too.
		 */
		private static final String REGEX_PASSWORD = "^[\\S]{5,}$";

		public SimplePasswordValidator()
		{
			super(REGEX_PASSWORD);
		}
	}
}
