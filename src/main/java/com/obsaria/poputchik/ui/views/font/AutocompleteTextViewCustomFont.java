package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutocompleteTextViewCustomFont extends AutoCompleteTextView {

    public AutocompleteTextViewCustomFont(Context context)
    {
        super(context);

        initAll(null);

    }

    public AutocompleteTextViewCustomFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initAll(attrs);
    }

    public AutocompleteTextViewCustomFont(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initAll(attrs);
    }

    /**
     * Sets the font named in the layout's CustomFont attribute. Views built in code (null attrs)
     * and the layout editor preview keep the default typeface.
     */
    private void initAll(AttributeSet attrs) {
        if (attrs != null && !isInEditMode())
            FontLazyLoader.setFont(this, attrs);
    }

}
