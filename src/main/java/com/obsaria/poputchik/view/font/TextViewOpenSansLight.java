/*
 * A text view that uses the light font file named by its getTypefaceName override; all three
 * constructors pass their arguments unchanged to CustomFontTextView.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewOpenSansLight extends CustomFontTextView
{
	public TextViewOpenSansLight(Context context)
	{
		super(context);
	}

	public TextViewOpenSansLight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextViewOpenSansLight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypefaceName()
	{
		return "OpenSans-Light.ttf";
	}
}
