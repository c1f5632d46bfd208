/*
 * A ListView whose first row (position 0) works as a spacer. Touches that start inside the spacer
 * are refused, and when a scroll comes to rest with the spacer partly shown, the list smoothly
 * snaps it fully open or fully closed. Every scroll listener, including one a caller sets, is
 * wrapped in MyOnScrollListener, which does the snapping and then forwards both callbacks to the
 * wrapped listener. setAdapter accepts only RouteCommentsListAdapterWithSpacer.
 */
package com.obsaria.poputchik.route.details;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewWithSpacer extends ListView {

	/**
	 * Set true whenever the scroll state is not idle, and cleared once a snap is posted; a snap is
	 * only attempted while it is true.
	 */
	private boolean mCompleteScrollFlag;
	/**
	 * True once a gesture has passed the spacer check without landing inside it, so later events
	 * of that gesture reach the list even if they move over the spacer; ACTION_UP resets it.
	 */
	private boolean isTouchedOutsideSpacer;

	/**
	 * Holds another listener (possibly null) so snapping runs whatever listener callers install.
	 */
	private class MyOnScrollListener implements OnScrollListener{
		
		OnScrollListener mBase;
		
		MyOnScrollListener(OnScrollListener base) {
			mBase = base;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int state) {
			// note, absListView == ListViewWithSpacer.this
			if (state == OnScrollListener.SCROLL_STATE_IDLE) {
				// scroll has completed
				if (getFirstVisiblePosition() == 0) {
					// first visible row is the spacer
					if (mCompleteScrollFlag) {
						// we're coming from a touch-scroll, not a smooth-scroll-by
						View child = getChildAt(0);
						// No snap when the last row's bottom already lies within the list height,
						// for example when the whole list fits on screen.
						if ((child != null) && !isLastItemFullyVisible()) {
							// spacer is fully or partially visible, and it isn't
							// the only visible row
							final int h = child.getHeight();
							// y is how many pixels of the spacer are scrolled off the top. Example
							// with h=200: top -60 gives y=60 < 100, so dy=-60 brings the spacer
							// fully back; top -150 gives y=150, so dy=50 scrolls it fully away.
							int y = -child.getTop();
							if (y < (h / 2)) {
								y = -y;
							}
							else {
								y = h - y;
							}

							mCompleteScrollFlag = false;
							final int dy = y; // final to use in handler
							// Posted, so the smooth scroll starts on a later pass of the message
							// queue, after this state change has been handled.
							post(new Runnable() {
								@Override
								public void run() {
									// Duration grows with distance, and a full spacer height takes
									// 500 ms; for example dy=-60 with h=200 takes 150 ms.
									smoothScrollBy(dy, (dy > 0 ? dy : -dy) * 500 / h);
								}
							});
						}
					}
				}
			}
			else {
				// user scroll
				mCompleteScrollFlag = true;
			}
			// Forwarded after the snap decision, whether or not a snap was queued.
			if (mBase != null) {
				mBase.onScrollStateChanged(absListView, state);
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mBase != null) {
				mBase.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	/**
	 * Also true when the list has no children.
	 */
	private boolean isLastItemFullyVisible() {
		int n = getChildCount();
		return (n == 0) || (getChildAt(n - 1).getBottom() <= getHeight());
	}
	
	/**
	 * Makes snapping active even if no caller ever sets a scroll listener.
	 */
	private void init() {
		setOnScrollListener(new MyOnScrollListener(null));
	}
	
	public ListViewWithSpacer(Context context) {
		super(context);
		init();
	}
	public ListViewWithSpacer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ListViewWithSpacer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof RouteCommentsListAdapterWithSpacer)) {
			throw new IllegalArgumentException("Adapter must inherit RouteCommentsListAdapterWithSpacer!");
		}
		super.setAdapter(adapter);
	}
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(new MyOnScrollListener(l));
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// allow: reset flag
			isTouchedOutsideSpacer = false;
			result = super.onTouchEvent(ev);
		}
		else {
			if (isTouchedOutsideSpacer) {
				// allow
				result = super.onTouchEvent(ev);
			}
			else {
				// touched within spacer? disallow
				int firstVisibleItem = getFirstVisiblePosition();
				if (firstVisibleItem == 0) {
					View child = getChildAt(0);
					if (child != null) {
						Rect hitRect = new Rect();
						child.getHitRect(hitRect);
						if (hitRect.contains((int)ev.getX(), (int)ev.getY())) {
							// Returning false leaves the event unconsumed by the list, so touches
							// that start on the spacer are not handled here.
							return false;
						}
						isTouchedOutsideSpacer = true;
					}
				}
				result = super.onTouchEvent(ev);
			}
		}
		return result;
	}
}
