/*
 * A CustomFontTextView that differs from its superclass only by naming the semibold OpenSans font
 * file in getTypefaceName; all three constructors just forward their arguments.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewOpenSansSemiBold extends CustomFontTextView
{
	public TextViewOpenSansSemiBold(Context context)
	{
		super(context);
	}

	public TextViewOpenSansSemiBold(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextViewOpenSansSemiBold(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypefaceName()
	{
		return "OpenSans-Semibold.ttf";
	}
}
