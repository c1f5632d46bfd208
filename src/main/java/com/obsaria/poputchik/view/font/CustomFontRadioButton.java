/*
 * Abstract radio button whose subclasses name a font asset through getTypefaceName; initFont
 * resolves that name through FontLazyLoader's cache and sets the resulting typeface with NORMAL
 * style.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public abstract class CustomFontRadioButton extends RadioButton{

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll();
    }

    public CustomFontRadioButton(Context context) {
        super(context);
        initAll();
    }

    private void initAll() {
    }

    private void initFont() {
        Typeface tf = FontLazyLoader.getFontByName(getContext(),getTypefaceName());
        setTypeface(tf,Typeface.NORMAL);
    }

    /**
     * Implementations return an asset file name, as RadioButtonOpenSansRegular and
     * RadioButtonOpenSansSemibold do, which also serves as the cache key.
     */
    protected abstract String getTypefaceName();

}
