/*
 * Frame that holds one text view from layout_info_box. All three constructors inflate the same
 * layout.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class InfoBoxView extends FrameLayout {

    private TextView mText;

    public InfoBoxView(Context context) {
        super(context);
        initView(context);
    }

    public InfoBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InfoBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_info_box, this);
        mText = (TextView) findViewById(R.id.info_box_text);
    }

    /**
     * The SPANNABLE buffer type lets spans on the shown text be changed after it is set.
     */
    public void setText(CharSequence text) {
        mText.setText(text, TextView.BufferType.SPANNABLE);
    }


}
