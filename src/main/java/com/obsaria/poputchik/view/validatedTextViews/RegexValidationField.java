/*
 * An edit field subclass that holds a regex string field and overrides stateIsValid. Its three
 * constructors only call ValidatedEditText, and stateIsValid returns false whatever the text
 * holds.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

public class RegexValidationField extends ValidatedEditText
{
	private String mRegex;

	public RegexValidationField(Context context)
	{
		super(context);
	}

	public RegexValidationField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RegexValidationField(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	private void readRegqexFromAttrs(Context context, AttributeSet attrs)
	{
	}

	@Override
	public boolean stateIsValid()
	{
		return false;
	}
}
