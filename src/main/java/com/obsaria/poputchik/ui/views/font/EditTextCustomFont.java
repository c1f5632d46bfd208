package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextCustomFont extends EditText {

	public EditTextCustomFont(Context context)
	{
        super(context);

        initAll(null);

	}

	public EditTextCustomFont(Context context, AttributeSet attrs)
	{
        super(context, attrs);

        initAll(attrs);

	}

	public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);

        initAll(attrs);
	}

    /**
     * Sets the font from the layout's CustomFont attribute. Views built in code and the layout
     * editor preview keep the default typeface.
     */
    private void initAll(AttributeSet attrs) {
        if (attrs != null && !isInEditMode())
            FontLazyLoader.setFont(this, attrs);
    }
}
