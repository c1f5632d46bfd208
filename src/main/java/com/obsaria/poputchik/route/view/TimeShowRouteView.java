/*
 * Shows a route time or, when there is none, a finish flag in the same frame. The initial state is
 * flag visible and text invisible. setUp picks the arrow drawable, text color and flag image from
 * two flags: the arrow direction and the active state. setText swaps between the flag and the time
 * text.
 */
package com.obsaria.poputchik.route.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class TimeShowRouteView extends FrameLayout {

	private TextView  timeView;
	private ImageView flagImageView;

	public TimeShowRouteView(Context context) {
		super(context);
		customInit();
	}

	public TimeShowRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customInit();
	}

	public TimeShowRouteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		customInit();
	}

	public void setUp(boolean up, boolean isActive) {

		int drawableResId;

		if (isActive) {
			drawableResId = up ? R.drawable.up_selected : R.drawable.down_selected;
		}
		else {
			drawableResId = up ? R.drawable.up_unselected : R.drawable.down_unselected;
		}

		// Android resource ids are positive, so this takes the branch that loads the drawable.
		Drawable arrowADrawable = drawableResId > 0? getResources().getDrawable(drawableResId) : null;

		if (arrowADrawable != null) {
			// setCompoundDrawables does not size drawables itself, so the bounds are set to the
			// intrinsic size first. Without this the arrow would have empty bounds.
			arrowADrawable.setBounds(0,0,arrowADrawable.getIntrinsicWidth(), arrowADrawable.getIntrinsicHeight());
		}

		// The arrow is placed only at the end (right) position, replacing any earlier drawable.
		timeView.setCompoundDrawables(null, null, arrowADrawable, null);

		int textColorId;

		if (isActive) {
			textColorId = R.color.route_on_route_text_color;
		}
		else {
			textColorId = R.color.route_off_route_text_color;
		}

		timeView.setTextColor(getResources().getColor(textColorId));

		int imageId;

		if (isActive) {
			imageId = R.drawable.route_finish_flag_selected;
		}
		else {
			imageId = R.drawable.route_finish_flag_unselected;
		}

		flagImageView.setImageResource(imageId);
	}

	private void customInit() {
		inflate(getContext(),R.layout.route_time_show_view,this);
		flagImageView = (ImageView)findViewById(R.id.flag_image);
		flagImageView.setVisibility(VISIBLE);
		timeView      = (TextView)findViewById(R.id.time_view);
		// INVISIBLE rather than GONE keeps the text's slot in the layout while the flag is shown.
		timeView.setVisibility(INVISIBLE);
	}

	public void setText(final String text) {
		if (TextUtils.isEmpty(text)) {
			flagImageView.setVisibility(VISIBLE);
			// The old text is cleared so a stale time cannot reappear if the view is made visible
			// again.
			timeView.setText("");
			timeView.setVisibility(INVISIBLE);
		} else {
			flagImageView.setVisibility(INVISIBLE);
			timeView.setText(text);
			timeView.setVisibility(VISIBLE);
		}
	}
}
