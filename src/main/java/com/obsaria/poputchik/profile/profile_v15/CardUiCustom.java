/*
 * Stacks two card frames from an inflated layout so that the active card sits in front and the
 * other shows only as a header strip above it; tapping a frame makes that card active. A tap goes
 * through onClick to setPositionExtended, which stores the new position, calls
 * redrawViewAtAsActive to reorder and resize the frames with an optional slide, and then notifies
 * the listener. The isAnimating flag is set by the slide's animation listener and makes onClick
 * drop taps while a slide runs.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

public class CardUiCustom
        extends RelativeLayout
        implements View.OnClickListener {

    /**
     * Duration in milliseconds of the slide that redrawViewAtAsActive starts.
     */
    public static final int CARD_ANIM_DUR = 200;
    /**
     * The inactive card is clamped to HEADER_HEIGHT_DP, and the active card starts MARGIN_CARDS_DP
     * from the top and is drawn in front, so it covers the lower 16 dp (58 - 42) of the header
     * strip.
     */
    public static final int HEADER_HEIGHT_DP = 58;
    public static final int MARGIN_CARDS_DP = 42;

    /**
     * Held per instance; init fills both entries with the frames of the view just inflated.
     */
    private final FrameLayout[] mChildArr = new FrameLayout[2];
    private OnChildAtClickListener listener = null;
    private View shadowImageView = null;
    // index of the currently active card
    private int position = 0;

    /**
     * Logging is switched on for this view; onClick logs the resource name of each tapped frame.
     */
    Debug debug = new Debug(CardUiCustom.class.getSimpleName()) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    public CardUiCustom(Context context) {
        super(context);
        init();
    }

    public CardUiCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardUiCustom(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor. The layout must contain both child frames and the shadow
     * view, because each frame found is cast and given this view as its click listener.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.profile_card_ui_custom, this);
        mChildArr[0] = (FrameLayout) findViewById(R.id.card_ui_custom_child_1);
        mChildArr[1] = (FrameLayout) findViewById(R.id.card_ui_custom_child_2);
        this.shadowImageView = findViewById(R.id.card_ui_custom_shadow);
        for (FrameLayout fl : mChildArr) {
            fl.setOnClickListener(this);
        }
    }

    /**
     * position must be 0 or 1. The frame's content is replaced and redrawn as active without
     * animation, and the stored position is set to it.
     */
    public void addCardAtPosition(View view, int position) {
        // Sets the position directly instead of going through setPositionExtended, so the redraw
        // happens even when the position is unchanged and no listener callback is made.
        this.position = position;
        FrameLayout targetFrameLayout = mChildArr[position];
        targetFrameLayout.removeAllViews();
        targetFrameLayout.addView(view);
        redrawViewAtAsActive(position, false);
    }

    /**
     * Does not change the stored position. Any pos other than 0 makes frame 0 the other card, but
     * pos also indexes mChildArr, so only 0 and 1 are valid.
     */
    public void redrawViewAtAsActive(int pos, boolean animated) {
        int position = pos;
        int other = (position == 0) ? 1 : 0;
        FrameLayout primary = mChildArr[position];
        FrameLayout secondary = mChildArr[other];

        // Each bringToFront moves its view to the top of the drawing order, so doing the shadow
        // first and the primary second leaves the order secondary, shadow, primary, with the
        // shadow between the two cards.
        shadowImageView.bringToFront();
        primary.bringToFront();

        // primary bellow, secondary is at the top
        setLayoutParamsAndMargins(primary, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0,
                Utils.dpToPixel(MARGIN_CARDS_DP, getContext()), 0, 0);
        setLayoutParamsAndMargins(secondary, LayoutParams.MATCH_PARENT,
                Utils.dpToPixel(HEADER_HEIGHT_DP, getContext()), 0, 0, 0, 0);

        // The active card starts one MARGIN_CARDS_DP offset higher, level with the top of the
        // view, and slides down to its final margin.
        if (animated) {
            // declare our animation
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,// Start X
                    Animation.ABSOLUTE, 0,// Target X
                    Animation.ABSOLUTE, -Utils.dpToPixel(MARGIN_CARDS_DP, getContext()),// Start Y
                    Animation.ABSOLUTE, 0);// Target Y

            ta.setDuration(CARD_ANIM_DUR);

            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Read by onClick, which ignores taps until onAnimationEnd clears the flag.
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }
            });

            // run animation
            primary.startAnimation(ta);
        }

    }

    public OnChildAtClickListener getListener() {
        return listener;
    }

    public void setListener(OnChildAtClickListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Programmatic change: no animation and no listener callback, and nothing happens when the
     * position already equals the stored one.
     */
    public void setPosition(int position) {
        setPositionExtended(position, false, false);
    }

    /**
     * Replaces the view's params with new RelativeLayout params, so any layout rules the inflated
     * layout set on that view are dropped.
     */
    private void setLayoutParamsAndMargins(View view, int w, int h, int left, int top, int right,
            int bottom) {
        LayoutParams rllp = new LayoutParams(w, h);
        rllp.setMargins(left, top, right, bottom);
        view.setLayoutParams(rllp);
    }

    @Override
    public void onClick(View v) {
        debug.log(getResources().getResourceName(v.getId()));
        if (!isAnimating)
            switch (v.getId()) {
                case R.id.card_ui_custom_child_1:

                    setPositionExtended(0, true, true);
                    break;
                case R.id.card_ui_custom_child_2:
                    setPositionExtended(1, true, true);
                    break;
                default:
                    break;
            }
    }

    /**
     * Acts only when the position changes, so tapping the card that is already active neither
     * redraws nor calls the listener; when it does act, the listener receives the new position
     * after the redraw.
     */
    private void setPositionExtended(int position, boolean callback, boolean animated) {
        if (this.position != position) {
            this.position = position;
            redrawViewAtAsActive(position, animated);
            if (callback && listener != null)
                listener.onChildAtClickListener(position);
        }
    }

    public interface OnChildAtClickListener {
        void onChildAtClickListener(int position);
    }

    /**
     * Written only by the slide's animation listener.
     */
    private boolean isAnimating = false;
}
