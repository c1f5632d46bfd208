/*
 * Text field fixed to the OpenSans light font; CustomFontEditText's constructors ask
 * getTypeFaceName for this asset and apply it.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextOpenSansLight extends CustomFontEditText {

    public EditTextOpenSansLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextOpenSansLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextOpenSansLight(Context context) {
        super(context);
    }

    @Override
    protected String getTypeFaceName() {
        // Asset path relative to the assets root, also the cache key.
        return  "OpenSans-Light.ttf";
    }
}
