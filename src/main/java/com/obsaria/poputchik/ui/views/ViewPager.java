/*
 * Support ViewPager whose setOnPageChangeListener adds listeners instead of replacing one, so
 * several parts of the app can watch the same pager. Each constructor installs a single inner
 * fan-out listener through the superclass setter. The override then only appends to that
 * listener's FunList, and each page event is passed on through FunList.foreach to the collected
 * listeners.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Proc1;

public class ViewPager extends android.support.v4.view.ViewPager {
    private ListOnPageChangeListener listeners = new ListOnPageChangeListener();

    public ViewPager(Context context) {
        super(context);
        // Calling super here bypasses the override below, so the fan-out itself becomes the
        // pager's one real listener.
        super.setOnPageChangeListener(listeners);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(listeners);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // This class offers no way to remove a listener once it is added.
        listeners.addOnPageChangeListener(listener);
    }

    private class ListOnPageChangeListener implements OnPageChangeListener {
        private FunList<OnPageChangeListener> listeners = new FunList<>();

        public void addOnPageChangeListener(OnPageChangeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // Arguments are final so the anonymous Proc1 can forward them to every collected
            // listener.
            listeners.foreach(new Proc1<OnPageChangeListener>() {
                @Override
                public void call(OnPageChangeListener listener) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });
        }

        @Override
        public void onPageSelected(final int position) {
            listeners.foreach(new Proc1<OnPageChangeListener>() {
                @Override
                public void call(OnPageChangeListener listener) {
                    listener.onPageSelected(position);
                }
            });
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            listeners.foreach(new Proc1<OnPageChangeListener>() {
                @Override
                public void call(OnPageChangeListener listener) {
                    listener.onPageScrollStateChanged(state);
                }
            });
        }
    }
}
