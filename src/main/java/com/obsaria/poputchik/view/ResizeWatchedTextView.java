package com.obsaria.poputchik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells its listener when its size changes, e.g. to pick a shorter text once it
 * wraps.
 */
public class ResizeWatchedTextView extends TextView {

	public interface OnSizeChangeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener mListener;

	public ResizeWatchedTextView(Context context) {
		super(context);
	}

	public ResizeWatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeWatchedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onResize(w, h, oldw, oldh);
		}
	}
}
