/*
 * List adapter base that gives rows alternating backgrounds by position: bindView applies whatever
 * drawable or color getBackgroundResource returns for the row, and the two static helpers offer
 * ready even/odd pairs that subclasses can return.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.view.View;

import com.obsaria.poputchik.R;

public abstract class ZebraAdapter<C, I>
        extends AbstractAdapter<C, I> {

    public ZebraAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(int pos, View root) {
        // setBackgroundResource can replace the view's padding with the drawable's own, so the
        // padding is saved first and put back after.
        int pl = root.getPaddingLeft();
        int pt = root.getPaddingTop();
        int pr = root.getPaddingRight();
        int pb = root.getPaddingBottom();
        root.setBackgroundResource(getBackgroundResource(pos));
        root.setPadding(pl, pt, pr, pb);
    }

    public static int getBlueCornerBackgroundResource(int pos) {
        // Even positions (0, 2, ...) get the light selector, odd ones the dark variant.
        return pos % 2 == 0 ? R.drawable.selector_blue_corner_list_item_background
                : R.drawable.selector_blue_corner_list_item_background_dark;

    }

    public static int getFlatBackgroundResource(int pos) {
        return pos % 2 == 0 ? R.color.background_screen
                : R.color.background_screen_with_input_fields;
    }

    /**
     * Called for each bound row with its position; the returned id goes straight to
     * setBackgroundResource.
     */
    protected abstract int getBackgroundResource(int pos);
}
