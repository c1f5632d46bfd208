package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomFontRadioButton extends RadioButton {
    public CustomFontRadioButton(Context context)
    {
        super(context);

        initFont(null);

    }

    public CustomFontRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initFont(attrs);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initFont(attrs);
    }

    /**
     * Applies the font from the CustomFont attribute. With null attrs (built in code) or in the
     * layout editor, the default typeface stays.
     */
    private void initFont(AttributeSet attrs) {
        if (attrs != null && !isInEditMode())
            FontLazyLoader.setFont(this, attrs);
    }
}
