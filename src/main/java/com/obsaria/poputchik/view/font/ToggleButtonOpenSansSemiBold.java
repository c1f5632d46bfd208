/*
 * A toggle button that uses the semibold font file named by its getTypeFaceName override; all
 * three constructors pass their arguments unchanged to CustomFontToggleButton, and only the file
 * name differs.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleButtonOpenSansSemiBold extends CustomFontToggleButton
{
	public ToggleButtonOpenSansSemiBold(Context context)
	{
		super(context);
	}

	public ToggleButtonOpenSansSemiBold(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ToggleButtonOpenSansSemiBold(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypeFaceName()
	{
		return "OpenSans-Semibold.ttf";
	}
}
