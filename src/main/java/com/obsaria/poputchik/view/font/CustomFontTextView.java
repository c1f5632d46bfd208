/*
 * Abstract text view that applies the font asset named by its subclass during construction,
 * loading it through FontLazyLoader's cache and skipping it in the editor preview.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll();
    }

    public CustomFontTextView(Context context) {
        super(context);
        initAll();
    }

    private void initAll() {
        initFont();
    }

    private void initFont() {
        // Here the preview check sits inside initFont, so any caller of initFont gets the same
        // guard.
        if (!isInEditMode()){
            Typeface tf = FontLazyLoader.getFontByName(getContext(),getTypefaceName());
            setTypeface(tf,Typeface.NORMAL);
        }
    }

    /**
     * Called during construction before subclass fields are set, so implementations should return
     * a constant.
     */
    protected abstract String getTypefaceName();

}
