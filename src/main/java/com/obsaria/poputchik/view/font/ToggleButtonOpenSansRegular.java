/*
 * A toggle button that uses the regular font file named by its getTypeFaceName override; all three
 * constructors pass their arguments unchanged to CustomFontToggleButton.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleButtonOpenSansRegular extends CustomFontToggleButton
{
	public ToggleButtonOpenSansRegular(Context context)
	{
		super(context);
	}

	public ToggleButtonOpenSansRegular(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ToggleButtonOpenSansRegular(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypeFaceName()
	{
		return "OpenSans-Regular.ttf";
	}
}
