/*
 * Caches Typeface objects created from asset files, keyed by file name, so each font file is
 * parsed once however many views use it. getFontByName fills the cache on demand, setFont reads a
 * name from a view's CustomFont attribute and goes through the same cache, and clean drops all
 * entries so the next request builds them again.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FontLazyLoader {

    /**
     * Null until the first request and again after clean; keys are asset paths.
     */
    private static Map<String, Typeface> fontCache = null;

    /**
     * Request font
     *
     * @param context - application context
     * @param fname   - name of the font
     * @return font object
     */
    public static Typeface getFontByName(Context context, String fname) {
        Utils.notNull(context, fname);
        if (fontCache == null) {
            fontCache = new HashMap<String, Typeface>();
        }
        // If createFromAsset throws, nothing is stored, so a later call with the same name tries
        // again.
        if (!fontCache.containsKey(fname)) {
            fontCache.put(fname, Typeface.createFromAsset(context.getAssets(), fname));
        }
        return fontCache.get(fname);
    }

    /**
     * Release cached font objects.
     */
    public static void clean() {
        fontCache = null;
    }

    public static void setFont(TextView view, AttributeSet attrs) {
        Context context = view.getContext();
        // Zero default style attribute and resource mean only the XML and theme values count;
        // index 0 below is the first CustomFont attribute.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFont, 0, 0
        );
        try {
            String fname = ta.getString(0);
            if (fname != null) {
                Typeface tf = FontLazyLoader.getFontByName(context, fname);
                view.setTypeface(tf);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when font loading throws.
            ta.recycle();
        }

	}


}
