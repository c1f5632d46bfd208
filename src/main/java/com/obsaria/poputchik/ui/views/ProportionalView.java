/*
 * A LinearLayout that sizes itself to the width-to-height ratio ww:hw read from XML, using the
 * full offered width and deriving the height from it.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;

public class ProportionalView extends LinearLayout {

    private int ww, hw;

    public ProportionalView(final Context context) {
        // This constructor skips init, so ww and hw keep their default 0.
        super(context);
    }

    public ProportionalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProportionalView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int ow = (int) MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is read and thrown away; the offered height has no effect on the result.
        MeasureSpec.getSize(heightMeasureSpec);
        float wpart, part;
        // Example: a 4:3 ratio with an offered width of 400 gives part 100, so the view is
        // measured at exactly 400 by 300.
        wpart = ((float)ow / ww);
        part = wpart;

        // keep the ww:hw ratio, scaled to the available width
        int nw = (int) (ww * part);
        int nh = (int) (hw * part);

        super.onMeasure(MeasureSpec.makeMeasureSpec(nw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(nh, MeasureSpec.EXACTLY));
    }

    private void init(final Context context, final AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Proportional,
                0, 0);
        try {
            // Index 0 is the width part and index 1 the height part; each defaults to 0 when the
            // attribute is missing.
            ww = a.getInt(0, 0);
            hw = a.getInt(1, 0);
        } finally {
            a.recycle();
        }
    }
}
