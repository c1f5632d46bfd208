/*
 * Checkbox fixed to the OpenSans regular font; CustomFontCheckbox's constructors ask
 * getTypefaceName for this asset and apply it.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class CheckboxOpenSansRegular extends CustomFontCheckbox {

    public CheckboxOpenSansRegular(Context context) {
        super(context);
    }

    public CheckboxOpenSansRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckboxOpenSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTypefaceName() {
        // Asset file name, also used as the key in FontLazyLoader's cache.
        return "OpenSans-Regular.ttf";
    }
}
