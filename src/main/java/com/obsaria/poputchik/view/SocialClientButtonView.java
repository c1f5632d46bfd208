/*
 * Builds the body of a login button by inflating a layout with an icon and a title into this
 * LinearLayout, then lets callers fill both in one call. All three constructors go through
 * initView, so the child views exist before setIconAndText looks them up.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

/**
 * Layout in login button
 * consists of icon
 * and text description
 *
 */
public class SocialClientButtonView extends LinearLayout {

    private TextView mText;

    public SocialClientButtonView(Context context) {
        super(context);
        initView(context);
    }

    public SocialClientButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SocialClientButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        View.inflate(context, R.layout.layout_social_client, this);
    }

    /**
     * Both arguments are resource ids, and each call finds the two children by id again instead of
     * keeping references.
     */
    public void setIconAndText(int iconResId, int titleRes){
        ImageView imageView = (ImageView) findViewById(R.id.ivSocialClientIcon);
        imageView.setImageResource(iconResId);
        TextView textView = (TextView) findViewById(R.id.tvSocialClientTitle);
        textView.setText(titleRes);
    }
}
