/*
 * A row inflated from layout_social_client that holds an icon and a title. setIconAndText fills
 * both from resource ids.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class SocialClientButtonView extends LinearLayout
{
	private TextView mText;

	public SocialClientButtonView(Context context)
	{
		super(context);
		initView(context);
	}

	public SocialClientButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public SocialClientButtonView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		inflate(context, R.layout.layout_social_client, this);
	}

	public void setIconAndText(int iconResId, int titleRes)
	{
		// The icon is applied as the background, so it is stretched to the icon view's bounds.
		findViewById(R.id.ivSocialClientIcon).setBackgroundResource(iconResId);
		((TextView) findViewById(R.id.tvSocialClientTitle)).setText(titleRes);
	}
}
