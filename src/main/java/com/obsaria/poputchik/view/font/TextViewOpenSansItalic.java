/*
 * A text view that uses the italic font file named by its getTypefaceName override; all three
 * constructors pass their arguments unchanged to CustomFontTextView.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewOpenSansItalic extends CustomFontTextView
{
	public TextViewOpenSansItalic(Context context)
	{
		super(context);
	}

	public TextViewOpenSansItalic(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextViewOpenSansItalic(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypefaceName()
	{
		return "OpenSans-Italic.ttf";
	}
}
