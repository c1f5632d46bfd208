/*
 * A ListView that passes scroll events on to any number of scroll listeners. It also implements
 * gesture callbacks that send horizontal drags on a row to that row's SwipeView. It registers
 * itself as the framework's one scroll listener and turns setOnScrollListener into an add, so
 * callers never replace it. A gesture starts in onDown, which picks the SwipeView under the
 * finger. onScroll then decides whether the drag is horizontal and locks into swipe mode, and
 * onFling or onUp give that row its final velocity. SwipeGestureDetector adds an up callback that
 * GestureDetector does not have.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.ui.common.OnScrollGestureListener;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Proc1;

public class PListView extends ListView
    implements AbsListView.OnScrollListener, OnScrollGestureListener{

    private FunList<OnScrollListener> listeners = new FunList<OnScrollListener>();

    public PListView(Context context) {
        super(context);
        // Calls the parent's setter directly; the override below would only add this view to its
        // own list instead of registering it with the framework.
        super.setOnScrollListener(this);
    }

    public PListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Adds rather than replaces, so an earlier listener keeps getting events after this call.
        addOnScrollListener(l);
    }

    public void addOnScrollListener(OnScrollListener l) {
        listeners.add(l);
    }

    public void removeOnScrollListener(OnScrollListener l) {
        listeners.remove(l);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        listeners.foreach(new Proc1<OnScrollListener>() {
            @Override
            public void call(OnScrollListener listener) {
                listener.onScrollStateChanged(view, scrollState);
            }
        });
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        listeners.foreach(new Proc1<OnScrollListener>() {
            @Override
            public void call(OnScrollListener listener) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void select(Func1<Integer,Boolean> selector) {
        Adapter adapter = getAdapter();

        // Counts data rows only. Example: adapter count 12 with one header and one footer gives
        // 10; the chosen index is turned back into a list position by adding the header count.
        int size = adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        // Selects only the first index the selector accepts; an empty adapter selects nothing.
        for(int i = 0; i < size && !adapter.isEmpty(); i++) {
            if (selector.call(i)) {
                setSelection(i + getHeaderViewsCount());
                break;
            }
        }
    }

    private class SwipeGestureDetector extends GestureDetector implements OnTouchListener {
        private OnScrollGestureListener mListener;

        public SwipeGestureDetector(final Context context, final OnScrollGestureListener listener) {
            super(context, listener);
            mListener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed;
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_UP:
                    // Short-circuit order means the listener's onUp runs only when the detector
                    // did not consume the up event itself.
                    consumed = onTouchEvent(event) || mListener.onUp(event);
                    break;
                default:
                    consumed = onTouchEvent(event);
                    break;
            }
            return consumed;
        }
    }

    private SwipeView mSwipeView;
    private boolean mIsInSwipe;

    @Override
    public boolean onDown(final MotionEvent e) {
        PLogger.log(String.format("onDown"));

        // Each new touch starts outside swipe mode, so the swipe decision is made again for every
        // gesture.
        mIsInSwipe = false;
        mSwipeView = findViewByXY(e.getX(), e.getY());

        // The down counts as handled only when a SwipeView lies under the touch point.
        return mSwipeView != null;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        PLogger.log(String.format("onShowPress"));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                            final float distanceY) {
        PLogger.log(String.format("onScroll"));
        if (mIsInSwipe) {
            // We're in swipe. Just be sure that all messages are consumed.
            mSwipeView.onSwipe(-distanceX);
            return true;
        }

        // Rows in state 1, or touches that hit no SwipeView, are left to normal list scrolling.
        if (mSwipeView == null || mSwipeView.getState() == 1) {
            // We have no subject for handling
            return false;
        }

        // Check if left-right swipe
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            mIsInSwipe = true;
            mSwipeView.onSwipe(-distanceX);

            return true;
        }

        return false;
    }



    @Override
    public void onLongPress(final MotionEvent e) {
        PLogger.log(String.format("onLongPress"));
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                            final float velocityY) {
        PLogger.log(String.format("onFling"));

        boolean consumed = true;
        // Same guard as onScroll: only a SwipeView not in state 1 gets the fling.
        if (mSwipeView == null || mSwipeView.getState() == 1){
            consumed = false;
        } else {
            mSwipeView.onFling(velocityX);
        }
        return consumed;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        PLogger.log(String.format("onUp"));

        boolean consumed = true;
        if (mSwipeView == null  || mSwipeView.getState() == 1) {
            consumed = false;
        } else {
            // A release without a fling is sent to the row as a fling of velocity zero.
            mSwipeView.onFling(0);
        }

        return consumed;
    }

    private SwipeView findViewByXY(final float x, final float y) {
        SwipeView result = null;

        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            // Child bounds and event coordinates are both relative to this list. The comparisons
            // are strict, so a touch exactly on an edge matches no child, and the first SwipeView
            // hit wins.
            if (v.getLeft() < x && v.getRight() > x && v.getTop() < y && v.getBottom() > y) {
                if (v instanceof SwipeView){
                    result = (SwipeView)v;
                    break;
                }
            }
        }

        return result;
    }
}
