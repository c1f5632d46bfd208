/*
 * Radio button fixed to the OpenSans regular font, whose asset name its CustomFontRadioButton base
 * reads through getTypefaceName.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButtonOpenSansRegular extends CustomFontRadioButton{

    public RadioButtonOpenSansRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButtonOpenSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonOpenSansRegular(Context context) {
        super(context);
    }

    @Override
    protected String getTypefaceName() {
        // Asset file name, also the key in FontLazyLoader's cache.
        return "OpenSans-Regular.ttf";
    }

}
