/*
 * Abstract checkbox that applies the font asset named by its subclass as soon as it is
 * constructed, loading it through FontLazyLoader's cache.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public abstract class CustomFontCheckbox extends CheckBox{

    public CustomFontCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public CustomFontCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll();
    }

    public CustomFontCheckbox(Context context) {
        super(context);
        initAll();
    }

    private void initAll() {
        initFont();
    }

    private void initFont() {
        // The asset name returned by the subclass doubles as the cache key.
        Typeface tf = FontLazyLoader.getFontByName(getContext(),getTypefaceName());
        setTypeface(tf,Typeface.NORMAL);
    }

    /**
     * Called during construction, before subclass fields are set, so implementations should return
     * a constant.
     */
    protected abstract String getTypefaceName();

}
