/*
 * Abstract toggle button whose subclasses name a font asset; every constructor loads it through
 * FontLazyLoader and sets it with NORMAL style, except in the editor preview.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public abstract class CustomFontToggleButton extends ToggleButton{

    /**
     * Called from the constructor before subclass fields are initialized, so implementations
     * should return a constant asset name.
     */
    protected abstract String getTypeFaceName();

    public CustomFontToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public CustomFontToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll();
    }

    public CustomFontToggleButton(Context context) {
        super(context);
        initAll();
    }

    private void initAll() {
        if (!isInEditMode()){
            initFont();
        }
    }

    private void initFont() {
        Typeface tf = FontLazyLoader.getFontByName(getContext(),getTypeFaceName());
        // NORMAL style takes the weight from the font file, adding no synthetic bold or skew.
        setTypeface(tf,Typeface.NORMAL);
    }
}
