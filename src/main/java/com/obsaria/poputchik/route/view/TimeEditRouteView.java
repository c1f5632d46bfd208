/*
 * A composite view for entering a route time that switches between a text line with a clear button
 * and a placeholder view. It inflates its layout once from every constructor and caches the child
 * views. setText and setAsPlaceholder decide which children are visible. Pressing the clear button
 * empties the text, hides the button and reports this view's id to an optional listener.
 */
package com.obsaria.poputchik.route.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class TimeEditRouteView extends FrameLayout implements View.OnClickListener {

	private TextView       timeView;
	private ImageButton    clearTextBtn;
	private View           timeTextViewHolder;
	private TimeViewListener listener;
	private View placeHolder;

	public TimeEditRouteView(Context context) {
		super(context);
		customInit(context);
	}

	public TimeEditRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customInit(context);
	}

	public TimeEditRouteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		customInit(context);
	}

	private void customInit(Context context) {
		inflate(context, R.layout.route_time_set_view, this);
		timeView = (TextView)findViewById(R.id.time_tv);
		clearTextBtn = (ImageButton)findViewById(R.id.clear_time_btn);
		clearTextBtn.setOnClickListener(this);
		timeTextViewHolder = findViewById(R.id.time_text_view_holder);
		placeHolder        = findViewById(R.id.time_placeholder);
	}

	public void setText(final String text) {
		timeView.setText(text);
		// The text must not be null, since length() is called on it. Empty text hides the clear
		// button but does not change the holder or placeholder visibility, so callers pair it with
		// setAsPlaceholder.
		boolean isTextEmpty = text.length() == 0;
		clearTextBtn.setVisibility(isTextEmpty ? GONE : VISIBLE);
		if (!isTextEmpty) {
			timeTextViewHolder.setVisibility(VISIBLE);
			placeHolder.setVisibility(GONE);
		}
	}


	public void setAsPlaceholder(boolean asPlaceholder) {

		// The argument only matters while the text is empty. Once a time is shown, the placeholder
		// stays hidden whatever is passed.
		if (TextUtils.isEmpty(timeView.getText())) {
			timeView.setVisibility(asPlaceholder? GONE : VISIBLE);
			placeHolder.setVisibility(asPlaceholder ? VISIBLE : GONE);
		} else {
			placeHolder.setVisibility(GONE);
			timeView.setVisibility(VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear_time_btn:
				timeView.setText("");
				clearTextBtn.setVisibility(GONE);

				if (listener != null) {
					// This passes the id of the whole view rather than the button, so one listener
					// can tell several instances apart.
					listener.onClearTextView(getId());
				}
				break;
			default:
				// Only the clear button is registered with this click listener, so any other
				// source view is rejected.
				throw new IllegalStateException("event from a wrong view");
		}
	}

	public void setListener(TimeViewListener listener) {
		this.listener = listener;
	}

	public interface TimeViewListener {
		void onClearTextView(int viewId);
	}
}
