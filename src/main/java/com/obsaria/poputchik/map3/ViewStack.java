/*
 * Keeps a stack of map screen states. Each item records a State plus the points, areas, direction
 * and an optional linked item shown for it. push and pop tell a single listener which item is now
 * on top, so it can redraw for the current state. The State enum also supplies the info text shown
 * for each state.
 */
package com.obsaria.poputchik.map3;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.Area_16;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.google.android.gms.maps.model.LatLng;

import java.util.Stack;

class ViewStack extends Stack<ViewStack.ViewStackItem>{

    private ViewStackListener listener;

    public ViewStack() {
    }

    public void setListener(ViewStackListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewStackItem push(ViewStackItem object) {
        ViewStackItem item = super.push(object);
        // The listener always receives the new top, which is the item that was just pushed.
        if(listener != null) listener.onPushPop(peek());
        return item;
    }

    @Override
    public synchronized ViewStackItem pop() {
        ViewStackItem item = super.pop();
        // Popping the last item reports nothing, since there is no top left to show; popping an
        // empty stack throws EmptyStackException from Stack.
        if(listener != null && size() != 0) listener.onPushPop(peek());
        return item;
    }

    public interface ViewStackListener {
        public void onPushPop(ViewStackItem vsi);
    }

    public static enum State {
        SHOW_DIRECTION,
        SHOW_NEAREST_DIRECTION,
        CHOSE_START_POINT {
            @Override
            public Spanned getInfoString(Context ctx) {
                return Html.fromHtml(ctx.getString(R.string.set_start_point));
            }
        },
        CHOSE_END_POINT {
            @Override
            public Spanned getInfoString(Context ctx) {
                return Html.fromHtml(ctx.getString(R.string.set_end_point));
            }
        },
        SHOW_CREATE_BUTTON {
            @Override
            public Spanned getInfoString(Context ctx) {
                return Html.fromHtml(ctx.getString(R.string.empty_map_search_result));
            }
        },
        IN_PROGRESS,
        RETRY;

        /**
         * Default for states without their own text: an empty spannable, so callers never get
         * null. The overriding states build their text from HTML string resources.
         */
        public Spanned getInfoString(Context ctx) {
            return new SpannableString("");
        }
    }

    public static class ViewStackItem {
        public State state;
        public Area_16 fArea, tArea;
        public LatLng fPoint, tPoint;
        public Direction_16 direction;
        /**
         * Another stack item linked to this one; only the full constructor sets it, so it is null
         * otherwise.
         */
        public ViewStackItem nearestItem;

        public ViewStackItem(State state) {
            this.state = state;
        }

        public ViewStackItem(LatLng fPoint, LatLng tPoint, State state) {
            this.fPoint = fPoint;
            this.tPoint = tPoint;
            this.state = state;
        }

        public ViewStackItem(LatLng fPoint, LatLng tPoint, Direction_16 direction, Area_16 fArea, Area_16 tArea, ViewStackItem nearestItem, State state) {
            this.fPoint = fPoint;
            this.tPoint = tPoint;
            this.direction = direction;
            this.fArea = fArea;
            this.tArea = tArea;
            this.state = state;
            this.nearestItem = nearestItem;
        }

        private void swapPoints() {
            LatLng swap = fPoint;
            fPoint = tPoint;
            tPoint = swap;
        }
    }
}
