/*
 * Button fixed to the OpenSans light font; CustomFontButton's constructors ask getTypeFaceName for
 * this asset and load it.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonOpenSansLight extends CustomFontButton {

    public ButtonOpenSansLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonOpenSansLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonOpenSansLight(Context context) {
        super(context);
    }

    @Override
    protected String getTypeFaceName() {
        // Asset path relative to the assets root, also the key in FontLazyLoader's cache.
        return "OpenSans-Light.ttf";
    }
}
