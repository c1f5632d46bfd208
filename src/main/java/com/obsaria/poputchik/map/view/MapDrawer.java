/*
 * A drawer view whose handle must be a RouteCardView, with its own touch interception. A press
 * that lands inside the handle's on-screen bounds starts drag tracking through the base drawer's
 * prepareContent and prepareTracking, and claims the touch stream. Touches elsewhere are left to
 * the child views. Dragging is off while the drawer is locked or drag is disabled.
 */
package com.obsaria.poputchik.map.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsaria.poputchik.profile.RouteCardView;
import com.obsaria.poputchik.view.PoputchikDrawer;

public class MapDrawer extends PoputchikDrawer {

	public MapDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public MapDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflation fails with an IllegalStateException when the handle is any other view type.
		if(! (mHandle instanceof RouteCardView))
			throw new IllegalStateException("handle should be instance of MapRouteItemView !");
	}

	private MotionEvent previousDownEvent;
	private boolean downTouchWasBefore;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean catched = false;
		// Returning false lets the child views keep the event, so a locked drawer never starts
		// tracking here.
		if(mLocked || disableDrag)
			return catched;

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		final View handle = mHandle;
		final Rect frame = new Rect();
		handle.getGlobalVisibleRect(frame);


		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
		}

		// The raw screen coordinates are tested against the handle's global visible rectangle, so
		// the test does not depend on this view's own position.
		boolean hit = frame.contains((int)event.getRawX(), (int)event.getRawY());


		// A touch outside the handle while no drag is running is not intercepted.
		if (!mTracking && !hit) {
			downTouchWasBefore = false;
			return catched;
		}
		else if (action == MotionEvent.ACTION_DOWN) {
			if (downTouchWasBefore) {
				;
			}
			else
			{
			
				// Tracking starts here: the handle is drawn pressed and the scroll listener is
				// told before tracking is prepared.
				mTracking = true;
	
				handle.setPressed(true);
				// Must be called before prepareTracking()
				prepareContent();
	
				// Must be called after prepareContent()
				if (mOnDrawerScrollListener != null) {
					mOnDrawerScrollListener.onScrollStarted();
				}
	
				if (mVertical) {
					final int top = mHandle.getTop();
					// mTouchDelta is the finger's offset inside the handle, e.g. y 130 with handle
					// top 100 gives 30.
					mTouchDelta = (int) y - top;
					prepareTracking(top);
				} else {
					final int left = mHandle.getLeft();
					mTouchDelta = (int) x - left;
					prepareTracking(left);
				}
				mVelocityTracker.addMovement(event);
				// Returning true from an intercept sends the rest of this gesture to onTouchEvent
				// instead of the children.
				catched = true;
			}

		} else if (downTouchWasBefore) {
			mTracking = true;

			handle.setPressed(true);
			// Must be called before prepareTracking()
			prepareContent();

			// Must be called after prepareContent()
			if (mOnDrawerScrollListener != null) {
				mOnDrawerScrollListener.onScrollStarted();
			}

			if (mVertical) {
				final int top = mHandle.getTop();
				mTouchDelta = (int) previousDownEvent.getY() - top;
				prepareTracking(top);
			} else {
				final int left = mHandle.getLeft();
				mTouchDelta = (int) previousDownEvent.getX() - left;
				prepareTracking(left);
			}
			mVelocityTracker.addMovement(previousDownEvent);
			onTouchEvent(previousDownEvent);
			downTouchWasBefore = false;
			catched = false;

		}

		return catched;
	}
	
	@Override
	public void setDisableDrag(boolean val) {
		super.setDisableDrag(val);
	}
}
