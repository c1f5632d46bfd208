package com.obsaria.poputchik.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A drawer in the manner of the platform SlidingDrawer that opens upwards: the first child is the
 * handle, the second the content. Closed, the handle lies at the bottom and the content below it,
 * out of sight; open, the handle is at the top and the content fills the rest. Dragging the handle
 * moves both; on release the drawer snaps open or closed, and a tap on the handle toggles it.
 * Subclasses may take over the touch handling through the protected members.
 */
public class PoputchikDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	/** Velocity in pixels per second above which a release opens or closes whatever the position. */
	private static final int FLING_VELOCITY = 1000;

	protected View mHandle;
	protected View mContent;
	protected boolean mLocked;
	protected boolean mTracking;
	/** The drawer opens upwards only. */
	protected boolean mVertical = true;
	/** The distance from the finger to the handle's top while dragging. */
	protected int mTouchDelta;
	protected VelocityTracker mVelocityTracker;
	protected OnDrawerScrollListener mOnDrawerScrollListener;
	/** When set, the handle cannot be dragged. */
	protected boolean disableDrag;

	private boolean mExpanded;
	/** The handle's top while dragging, or -1 when it follows the open or closed state. */
	private int mHandleTop = -1;
	private int mTrackingStart;
	private final int mTouchSlop;

	public PoputchikDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PoputchikDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			throw new IllegalStateException("PoputchikDrawer needs a handle and a content child");
		}
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
	}

	public View getHandle() {
		return mHandle;
	}

	public void setDisableDrag(boolean disable) {
		disableDrag = disable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight());
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleHeight = mHandle.getMeasuredHeight();
		int top = mHandleTop >= 0 ? mHandleTop : (mExpanded ? 0 : (b - t) - handleHeight);
		mHandle.layout(0, top, mHandle.getMeasuredWidth(), top + handleHeight);
		mContent.layout(0, top + handleHeight, mContent.getMeasuredWidth(),
				top + handleHeight + mContent.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mLocked || disableDrag || event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		if (!frame.contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		mTracking = true;
		mHandle.setPressed(true);
		prepareContent();
		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollStarted();
		}
		int top = mHandle.getTop();
		mTouchDelta = (int) event.getY() - top;
		prepareTracking(top);
		mVelocityTracker.addMovement(event);
		return true;
	}

	/**
	 * Makes the content ready to be dragged into sight.
	 */
	protected void prepareContent() {
		mContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a drag with the handle's top at position.
	 */
	protected void prepareTracking(int position) {
		mTracking = true;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mTrackingStart = position;
		mHandleTop = position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLocked) {
			return true;
		}
		if (!mTracking) {
			return super.onTouchEvent(event);
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int maxTop = getHeight() - mHandle.getHeight();
			mHandleTop = Math.max(0, Math.min(maxTop, (int) event.getY() - mTouchDelta));
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity();
			if (Math.abs(mHandleTop - mTrackingStart) < mTouchSlop) {
				mExpanded = !mExpanded;
			} else if (Math.abs(velocity) > FLING_VELOCITY) {
				mExpanded = velocity < 0;
			} else {
				mExpanded = mHandleTop < (getHeight() - mHandle.getHeight()) / 2;
			}
			stopTracking();
			break;
		default:
			break;
		}
		return true;
	}

	private void stopTracking() {
		mTracking = false;
		mHandleTop = -1;
		mHandle.setPressed(false);
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		requestLayout();
		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollEnded();
		}
	}
}
