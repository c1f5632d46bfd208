/*
 * Gives list rows alternating backgrounds by position. Subclasses choose the resource in
 * getBackgroundResource, for example with one of the two static helpers.
 */
package com.obsaria.poputchik.ui.common;

import android.content.Context;
import android.view.View;

import com.obsaria.poputchik.R;

public abstract class ZebraAdapter<I> extends AbstractAdapter<I> {

    public ZebraAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(int position, View view) {
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        view.setBackgroundResource(getBackgroundResource(position));
        view.setPadding(l, t, r, b);
    }

    /**
     * Even positions get the plain drawable and odd ones the dark variant, so 0 and 2 match and 1
     * differs.
     */
    public static int getBlueCornerBackgroundResource(int pos) {
        return pos % 2 == 0 ? R.drawable.selector_blue_corner_list_item_background : R.drawable.selector_blue_corner_list_item_background_dark;
    }

    /**
     * Same even/odd split as above, using flat colors instead of drawables.
     */
    public static int getFlatBackgroundResource(int pos) {
        return pos % 2 == 0 ? R.color.white : R.color.background_screen_with_input_fields;
    }

    protected abstract int getBackgroundResource(int position);
}
