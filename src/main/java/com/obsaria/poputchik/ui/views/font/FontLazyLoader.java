package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obsaria.poputchik.R;

import java.util.HashMap;
import java.util.Map;

public class FontLazyLoader {
    /**
     * Keyed by asset file name, so every view naming the same file shares one Typeface. Created on
     * first lookup and dropped by clean().
     */
    private static Map<String, Typeface> fontCache = null;

    public static Typeface getFontByName(Context ctx, Fonts fontName) {
        return getFontByName(ctx, fontName.getFontName());
    }

    // This is a lazy loader for fonts. It will try find a font in cache, and if it wasn't use createFromAsset to load it
    public static Typeface getFontByName(Context ctx, String fontName) {
        if (fontCache == null)
            fontCache = new HashMap<String, Typeface>();

        // If createFromAsset throws, put is never reached, so no entry is cached for that name and
        // the next call tries again.
        if (!fontCache.containsKey(fontName))
            fontCache.put(fontName,
                    Typeface.createFromAsset(ctx.getAssets(), fontName));

        return fontCache.get(fontName);
    }

    /**
     * Drops every cached typeface. The next lookup builds a new map and reloads from assets.
     */
    public static void clean() {
        fontCache = null;
    }

    // This is the real mover of font lazy load. Sets font of TextView
    public static void setFont(TextView tv, AttributeSet attr) {

        Context ctx = tv.getContext();

        TypedArray ta = ctx.getTheme().obtainStyledAttributes(attr,
                R.styleable.CustomFont, 0, 0);

        try {
            // Index 0 is the first attribute of R.styleable.CustomFont. It is null when the layout
            // doesn't set it, and the view's typeface is then left unchanged.
            String fontName = ta.getString(0);
            if (fontName != null) {
                Typeface myTypeface = getFontByName(ctx, fontName);

                tv.setTypeface(myTypeface);
            }

        } finally {
            // In finally, so the TypedArray is returned even when loading the font throws.
            ta.recycle();

        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public enum Fonts {
        OpenSans_Bold {
            @Override
            public String getFontName() {
                return "OpenSans-Bold.ttf";
            }
        },
        OpenSans_Italic {
            @Override
            public String getFontName() {
                return "OpenSans-Italic.ttf";
            }
        },
        OpenSans_Light {
            @Override
            public String getFontName() {
                return "OpenSans-Light.ttf";
            }
        },
        OpenSans_Regular {
            @Override
            public String getFontName() {
                return "OpenSans-Regular.ttf";
            }
        },
        OpenSans_Semibold {
            @Override
            public String getFontName() {
                return "OpenSans-Semibold.ttf";
            }
        };

        /**
         * The returned name is passed straight to createFromAsset, so it must match a file under
         * assets.
         */
        public abstract String getFontName();
    }

    public static CharSequence makeText(Context ctx,String text, Fonts fontType){

        SpannableString spannableString =  new SpannableString(text);
        Typeface font = getFontByName(ctx,fontType);
        // The span covers the whole string, e.g. "Hi" gives 0 to 2. With exclusive ends, text
        // inserted at either edge does not take this font.
        spannableString.setSpan(new CustomTypefaceSpan("", font), 0 , spannableString.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
