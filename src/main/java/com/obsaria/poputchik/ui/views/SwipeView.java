/*
 * Lays a front view over a back view and lets the front slide sideways to reveal the back, driven
 * by a caller that feeds in drag deltas and fling velocities. onSwipe moves the front by each drag
 * delta, capped at its own width. onFling then animates it either to a side border or back to zero
 * translation, choosing by velocity or, for slow releases, by how far it has been dragged. Each
 * settle animation reports the resulting state, front or back, to the listener when it ends. The
 * velocity limits are static, so every construction rewrites them for all instances.
 */
package com.obsaria.poputchik.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.ui.common.SimpleAnimatorListener;

public class SwipeView extends RelativeLayout {

    private View mFrontView;
    private View mBackView;

    public static final int STATE_FRONT = 0;
    public static final int STATE_BACK = 1;

    /**
     * Fling speed limits in pixels per second, filled in by the constructor from the device's
     * ViewConfiguration; both stay 0 until the first SwipeView is built.
     */
    public static int MIN_VELOCITY = 0;
    public static int MAX_VELOCITY = 0;

    private boolean mSwipeEnabled = true;
    private OnSwipeListener mOnSwipeListener;

    public SwipeView(Context context, View frontView, View backView, OnSwipeListener listener) {
        super(context);
        mFrontView = frontView;
        mBackView = backView;
        mOnSwipeListener = listener;
        // The front is centred in the layout and added last, so it is drawn above the back, which
        // is only centred vertically.
        LayoutParams prmsFront = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        prmsFront.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mFrontView.setLayoutParams(prmsFront);

        LayoutParams prmsBack = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        prmsBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mBackView.setLayoutParams(prmsBack);

        addView(mBackView);
        addView(mFrontView);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Flings slower than 40 times the platform minimum count as plain releases; e.g. a scaled
        // minimum of 50 gives a threshold of 2000.
        MIN_VELOCITY = configuration.getScaledMinimumFlingVelocity() * 40;
        MAX_VELOCITY = configuration.getScaledMaximumFlingVelocity();
    }

    public void onFling(float velocity) {

        PLogger.log(String.format("velocity: %f", velocity));

        // Clamp the speed: e.g. with MAX_VELOCITY 8000, -9500 becomes -8000; a speed below
        // MIN_VELOCITY becomes 0 and falls through to the position check.
        if (Math.abs(velocity) > MAX_VELOCITY) {
            velocity = Math.signum(velocity) * MAX_VELOCITY;
        } else if (Math.abs(velocity) < MIN_VELOCITY) {
            velocity = 0;
        }

        if (!mSwipeEnabled) {
            return;
        }

        if (velocity != 0) {
            if (velocity >= 0) {
                swipeToRightBorder(velocity);
            } else {
                swipeToLeftBorder(velocity);
            }
            return;
        }

        // On a slow release, a drag of less than half the front's width snaps back; e.g. width 400
        // and translation -250 go to the left border at full speed.
        float atx = Math.abs(mFrontView.getTranslationX());
        if (atx < mFrontView.getWidth() / 2) {
            swipeToStart();
        } else {
            if (mFrontView.getTranslationX() >= 0) {
                swipeToRightBorder(MAX_VELOCITY);
            } else {
                swipeToLeftBorder(-MAX_VELOCITY);
            }
        }
    }

    public void onSwipe(float xDiff) {

        if (!mSwipeEnabled) {
            return;
        }

        // Deltas add to the current translation and the result is held to plus or minus the
        // front's width; e.g. width 400, translation 380 and delta 50 give 400.
        float newTr = mFrontView.getTranslationX() + xDiff;
        if (Math.abs(newTr) >= mFrontView.getWidth()) {
            newTr = Math.signum(newTr) * mFrontView.getWidth();
        }
        mFrontView.setTranslationX(newTr);
    }

    public void swipeToRightBorder(float velocity) {
        if (!mSwipeEnabled) {
            return;
        }

        // Duration is the remaining distance divided by the speed in pixels per millisecond; e.g.
        // width 400, translation 100 and velocity 2000 give 300 / 2 = 150 ms, and the linear
        // interpolator keeps that speed constant.
        int time = (int) Math.abs((mFrontView.getWidth() - mFrontView.getTranslationX()) / (velocity /1000));
        mFrontView.animate().translationX(getWidth()).setDuration(time)
                .setInterpolator(new LinearInterpolator())
                .setListener(new SimpleAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // getState is read only after the animation ends, so it reflects the final
                        // translation.
                        onSwipeStateChanged(getState());
                    }
                })
                .start();
    }

    public void swipeToLeftBorder(float velocity) {
        if (!mSwipeEnabled) {
            return;
        }

        int time = (int) Math.abs((mFrontView.getWidth() + mFrontView.getTranslationX()) / (velocity /1000));
        mFrontView.animate().translationX(-getWidth()).setDuration(time)
                .setInterpolator(new LinearInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onSwipeStateChanged(getState());
                    }
                })
                .start();
    }

    /**
     * Runs even while swiping is disabled, always over 100 ms.
     */
    public void swipeToStart() {
        mFrontView.animate().translationX(0).setDuration(100)
                .setInterpolator(new LinearInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onSwipeStateChanged(getState());
                    }
                })
                .start();
    }

    public void flush() {
        // Zero duration returns the front to its start position with no visible motion.
        mFrontView.animate().translationX(0).setDuration(0)
                .start();
    }

    private void onSwipeStateChanged(int state) {
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStateChanged(this, state);
        }
    }

    public int getState() {
        // Back only when the front sits exactly at plus or minus its own width; any other
        // translation, including partway, counts as front.
        if (Math.abs(mFrontView.getTranslationX()) != mFrontView.getWidth()) {
            return STATE_FRONT;
        } else {
            return STATE_BACK;
        }
    }

    public interface OnSwipeListener {
        public void onSwipeStateChanged(SwipeView view, int state);
    }

    /**
     * Disabling blocks drags, flings and border swipes, but not swipeToStart or flush.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }
}
