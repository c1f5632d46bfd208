/*
 * Text view that reads a font name from its CustomFont XML attribute and applies it through
 * FontLazyLoader. Built from code without attributes, it keeps the default typeface.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll(attrs);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll(attrs);
    }

    public TextViewCustomFont(Context context) {
        super(context);
        initAll(null);
    }

    private void initAll(AttributeSet attrs) {
        // Null attributes and the editor preview both skip font loading entirely.
        if (attrs != null && !isInEditMode()){
            FontLazyLoader.setFont(this,attrs);
        }
    }
}
