/*
 * Icon-and-text button built in code. init creates a semibold text view and an image view with
 * fixed ids. When the button comes from XML, parseOptions reads its styled attributes, places the
 * icon to the left of the centered text and adds both children. With the single-argument
 * constructor, the children are created but never added to the layout.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.view.font.CustomFontTextView;
import com.obsaria.poputchik.view.font.FontLazyLoader;
import com.obsaria.poputchik.view.font.TextViewOpenSansSemiBold;

public class MainActionButton extends RelativeLayout {

	ImageView mIcon;
	CustomFontTextView mText;

	public MainActionButton(Context context) {
		super(context);
		init();
	}

	public MainActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		parseOptions(context, attrs);
	}

	public MainActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		parseOptions(context, attrs);
	}

	private void parseOptions(Context context, AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainActionsButton, 0, 0);
		try {
			// индексы атрибутов: 0 - фон, 1 - иконка, 2/3 - отступы иконки, 4 - текст, 5 - размер текста, 6 - цвет текста
			Drawable iconDrawable = a.getDrawable(1);
			Drawable backgroundDrawable = a.getDrawable(0);
			// Icon margins default to 0 pixels when the attributes are absent.
			int marginLeftIcon = a.getDimensionPixelSize(2, 0),
				marginRightIcon = a.getDimensionPixelSize(3, 0);
			String textContent = a.getString(4);
			// The size is read as whole pixels and applied with COMPLEX_UNIT_PX, so it is not
			// scaled for density a second time; when absent it is 0.
			float textFontSize = a.getDimensionPixelSize(5, 0);
			ColorStateList textColors = a.getColorStateList(6);
			mText.setText(textContent);
			// Without a color attribute, the text view keeps its default color.
			if (textColors != null) {
				mText.setTextColor(textColors);
			}
			mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
			FontLazyLoader.setFont(mText, attrs);
			LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mText.setLayoutParams(textParams);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Positions the icon by the text view's id, which init assigns, so the two views must
			// keep these ids for the rule to resolve.
			params.addRule(RelativeLayout.LEFT_OF, R.id.main_action_text);
			params.setMargins(marginLeftIcon, 0, marginRightIcon, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mIcon.setLayoutParams(params);
			setBackgroundDrawable(backgroundDrawable);
			mIcon.setImageDrawable(iconDrawable);
			addView(mText);
			addView(mIcon);
		} finally {
			a.recycle();
		}
	}

	private void init() {
		mText = new TextViewOpenSansSemiBold(getContext());
		mText.setId(R.id.main_action_text);
		mIcon = new ImageView(getContext());
		mIcon.setId(R.id.main_action_icon);
	}

	public void setText(String string) {
		mText.setText(string);
	}
}
