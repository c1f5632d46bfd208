/*
 * Placeholder made of an icon and a line of text from the empty_view layout. When it is created
 * from XML, the EmptyView styleable attributes can set both in advance, and the setters change
 * them later.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class EmptyView extends LinearLayout {

    private ImageView mIconView;
    private TextView mTextView;

    /**
     * The code-only constructor has no attributes, so it keeps the layout's own icon and text.
     */
    public EmptyView(Context context) {
        super(context);
        inflateViews();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
        applyCustomAttrs(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
        applyCustomAttrs(attrs);
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.empty_view, this);
        mIconView = (ImageView) findViewById(R.id.empty_view_icon);
        mTextView = (TextView) findViewById(R.id.empty_view_text);
    }

    /**
     * Indexes 0 and 1 read the icon and text in the order the styleable declares them. A missing
     * attribute gives null and leaves the layout's content unchanged. recycle sits in finally so
     * the TypedArray is released even if a read throws.
     */
    private void applyCustomAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        try {
            Drawable icon = ta.getDrawable(0);
            String text = ta.getString(1);
            if (icon != null) {
                mIconView.setImageDrawable(icon);
            }
            if (text != null) {
                mTextView.setText(text);
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * Requests a layout because the new icon may change its size. setText alone does not add this
     * call.
     */
    public void setIconAndText(Drawable icon, String text) {
        mIconView.setImageDrawable(icon);
        mTextView.setText(text);
        requestLayout();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

}
