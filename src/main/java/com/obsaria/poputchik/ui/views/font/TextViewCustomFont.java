package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context)
    {
        super(context);

        initAll(null);

    }

    public TextViewCustomFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initAll(attrs);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initAll(attrs);
    }

    private void initAll(AttributeSet attrs) {
        if (attrs != null && !isInEditMode())
            FontLazyLoader.setFont(this, attrs);
    }
}
