package com.obsaria.poputchik.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Tells its listener when the soft keyboard is shown or hidden: with the window resized for the
 * keyboard, the measured height shrinks or grows by more than a quarter of the screen.
 */
public class KeyboardDetectorFrameLayout extends FrameLayout {

	public interface IKeyboardListener {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	private IKeyboardListener mListener;
	private int mLastHeight;

	public KeyboardDetectorFrameLayout(Context context) {
		super(context);
	}

	public KeyboardDetectorFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardDetectorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKeyboardListener(IKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int threshold = getResources().getDisplayMetrics().heightPixels / 4;
		if (mListener != null && mLastHeight != 0) {
			if (mLastHeight - height > threshold) {
				mListener.onKeyboardShown();
			} else if (height - mLastHeight > threshold) {
				mListener.onKeyboardHidden();
			}
		}
		mLastHeight = height;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
