/*
 * Toggle button whose typeface follows its checked state: semibold when on, regular when off.
 * Because the switch lives in setChecked, every toggle, from code or from a tap, picks the
 * matching font through FontLazyLoader's cache.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.obsaria.poputchik.view.font.FontLazyLoader;

public class ToggleButtonSwichFont extends ToggleButton {

    public ToggleButtonSwichFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleButtonSwichFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonSwichFont(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Skipped in the layout editor preview, so the editor never reads the font assets.
        if (!isInEditMode()){
            initFont(checked);
        }

    }

    private void initFont(boolean checked) {
        String name = checked ? "OpenSans-Semibold.ttf" :"OpenSans-Regular.ttf";
        Typeface tf = FontLazyLoader.getFontByName(getContext(),name);
        // NORMAL style keeps the weight from the font file rather than adding synthetic bold.
        setTypeface(tf,Typeface.NORMAL);

    }
}
