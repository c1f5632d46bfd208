/*
 * Focus changes reach one listener, and only after the platform has handled them. Calling
 * setListener again replaces the earlier listener, and passing null stops the calls.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener when it gains or loses the focus.
 */
public class FieldEditText extends EditText {

	public interface FieldFocusChangeListener {
		/**
		 * The field itself is passed along, so one listener can serve several fields and tell them
		 * apart.
		 */
		void onChangeFocus(FieldEditText view, boolean focus);
	}

	private FieldFocusChangeListener mListener;

	public FieldEditText(Context context) {
		super(context);
	}

	public FieldEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FieldEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(FieldFocusChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// The super call comes first, so the view's own focus handling is done before the listener
		// hears of the change.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// No listener is set until setListener is called, so this check skips the call.
		if (mListener != null) {
			mListener.onChangeFocus(this, focused);
		}
	}
}
