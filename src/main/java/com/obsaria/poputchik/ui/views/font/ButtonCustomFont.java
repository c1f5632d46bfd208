package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonCustomFont extends Button {

	public ButtonCustomFont(Context context)
	{
        super(context);

        initAll(null);

	}

	public ButtonCustomFont(Context context, AttributeSet attrs)
	{
        super(context, attrs);

        initAll(attrs);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);

        initAll(attrs);
	}

    /**
     * Applies the layout's CustomFont attribute. Views built in code and the layout editor preview
     * keep the default typeface.
     */
    private void initAll(AttributeSet attrs) {
        if (attrs != null && !isInEditMode())
            FontLazyLoader.setFont(this, attrs);
    }

}
