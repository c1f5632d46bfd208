/*
 * Frame that inflates an info-box layout and shows styled text in its single text view.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

/**
 * Информационное сообщение
 */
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
        mText = (TextView)findViewById(R.id.info_box_text);
    }

    public void setText(Spanned text) {
        // BufferType.SPANNABLE stores the text as spannable, which keeps the spans of the given
        // text so its styling can be changed later.
        mText.setText(text, TextView.BufferType.SPANNABLE);
    }
}
