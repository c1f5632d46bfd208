/*
 * Builds a full-width button row in code: a caption centred in the row with a square icon just to
 * its left. The icon and caption come from the MainActionsButton styled attributes.
 * getBottomButton inflates one from a layout and gives it RelativeLayout parameters that pin it to
 * the bottom of its parent with equal margins on all sides.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.font.FontLazyLoader;

public class MainActionButton extends RelativeLayout {
    ImageView  mIcon;
    TextView   mText;

    public MainActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        // One size serves as the icon's width and height and as the row's minimum height, so the
        // icon fits in the row.
        int commonItemSize = ctx.getResources().getDimensionPixelSize(R.dimen.common_item_size);

        mText = new TextView(ctx);
        mText.setTypeface(FontLazyLoader.getFontByName(getContext(), FontLazyLoader.Fonts.OpenSans_Semibold));
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value that switches on a rule that takes no anchor.
        lpText.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mText.setLayoutParams(lpText);
        // The icon's LEFT_OF rule finds the caption by this id, so the caption must keep it for
        // the icon to sit beside it.
        mText.setId(R.id.main_action_text);
        ColorStateList color = ctx.getResources().getColorStateList(R.color.color_p_blue_d_white);
        mText.setTextColor(color);

        mIcon = new ImageView(ctx);
        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams lpImage = new LayoutParams(commonItemSize, commonItemSize);
        // Anchoring the icon to the centred caption keeps the pair together, with the caption in
        // the middle and the icon hanging off its left side.
        lpImage.addRule(RelativeLayout.LEFT_OF, R.id.main_action_text);
        lpImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        mIcon.setLayoutParams(lpImage);

        setBackgroundResource(R.drawable.selector_button_text_only);
        int commonPadding = ctx.getResources().getDimensionPixelSize(R.dimen.common_divider_size);
        // Padding is only horizontal; vertical size comes from the minimum height.
        setPadding(commonPadding, 0, commonPadding, 0);
        setMinimumHeight(commonItemSize);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mText);
        addView(mIcon);

        TypedArray a = ctx.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainActionsButton,
                0, 0);
        try {
            // index 0: icon drawable, index 1: caption text
            Drawable iconDrawable = a.getDrawable(0);
            String text = a.getString(1);

            mText.setText(text);
            mIcon.setImageDrawable(iconDrawable);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setImage(int imageID) {
        mIcon.setImageResource(imageID);
    }

    public static MainActionButton getBottomButton(LayoutInflater inflater) {
        // Inflating with a null root means the layout parameters set below are the only ones the
        // button carries; they take effect only when the parent is a RelativeLayout.
        MainActionButton maButton = (MainActionButton)inflater.inflate(R.layout.bottom_main_action_button, null);

        int margin = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.common_padding);

        LayoutParams lptop = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM with -1 (TRUE) pins the button to the bottom edge of its parent.
        lptop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        lptop.setMargins(margin, margin, margin, margin);

        maButton.setLayoutParams(lptop);

        return maButton;
    }
}
