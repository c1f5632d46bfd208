/*
 * Placeholder shown when there is no data. It inflates an icon and a text view, and when created
 * from XML it takes both from its styled attributes; setIconAndText replaces them at runtime. The
 * single-argument constructor leaves both empty until setIconAndText is called.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

/**
 * Стандартное представление для отображения информации об отсуствии данных
 */
public class EmptyView extends LinearLayout {
    private ImageView mIconView;
    private TextView mTextView;

    public EmptyView(Context context) {
        super(context);
        inflateViews();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
        // Attributes are applied after inflation because their values are written into the child
        // views found there.
        applyCustomAttrs(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
        applyCustomAttrs(attrs);
    }

    private void inflateViews() {
        View.inflate(getContext(), R.layout.empty_view, this);
        mIconView = (ImageView) findViewById(R.id.empty_view_icon);
        mTextView = (TextView) findViewById(R.id.empty_view_text);
    }

    /**
     * Задает использование кастомных параметров из xml-разметки {@link R.styleable#EmptyView}
     */
    private void applyCustomAttrs(AttributeSet attrs) {
        // With zero for the default style attribute and resource, only the XML attributes and the
        // theme supply values; recycling in finally returns the TypedArray even if a setter
        // throws.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        try {
            // индексы атрибутов: 0 - иконка, 1 - текст
            final Drawable icon = a.getDrawable(0);
            final String text = a.getString(1);
            // A missing attribute yields null, which clears the icon or the text.
            mIconView.setImageDrawable(icon);
            mTextView.setText(text);
        } finally {
            a.recycle();
        }
    }

    /**
     * Устанавливает иконку и текст пустого представления
     */
    public void setIconAndText(Drawable iconId, String text) {
        mIconView.setImageDrawable(iconId);
        mTextView.setText(text);
        requestLayout();
    }
}
