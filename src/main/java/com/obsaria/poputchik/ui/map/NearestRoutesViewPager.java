/*
 * Shows routes as swipeable pages, one NearestRouteView per route, built by the nested adapter.
 * Callers hand over a new route list together with a shared start and end point through refresh,
 * which notifies the pager. Since getItemPosition answers POSITION_NONE, each notify makes the
 * pager throw away and rebuild every page. A click on any page passes that page's route to the
 * controller given at construction.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.utils.fun.FunList;
import com.google.android.gms.maps.model.LatLng;

public class NearestRoutesViewPager extends ViewPager {
    public NearestRoutesViewPager(Context context) {
        super(context);
    }

    public NearestRoutesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class NearestRoutesPagerAdapter extends PagerAdapter{
        /**
         * Starts as an empty list, so getCount is 0 before the first refresh; refresh may replace
         * it with null, which getCount also reports as 0.
         */
        protected FunList<Route> mRoutes = new FunList<>();
        protected Route.OnRouteClickListener mController;
        protected LatLng mep, msp;


        public NearestRoutesPagerAdapter(Route.OnRouteClickListener controller) {
            mController = controller;
        }

        /**
         * Keeps the caller's list by reference, so clear() later empties that same list object.
         */
        public void refresh(FunList<Route> routes, LatLng sp, LatLng ep){
            mRoutes = routes;
            mep = ep;
            msp = sp;
            notifyDataSetChanged();
        }

        public void clear() {
            mRoutes.clear();
            notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public int getCount() {
            return mRoutes == null ? 0 : mRoutes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages get a one-based index and the total, e.g. the third of five routes gets 3 and
            // 5.
            View v = new NearestRouteView(container.getContext(), mRoutes.get(position), msp, mep,
                    position + 1, mRoutes.size());
            // Captured as final so the click listener reports the route of this page, not of
            // whichever position is current later.
            final Route route = mRoutes.get(position);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.onRouteClick(route);
                }
            });
            // The view itself is the page key, which isViewFromObject matches by identity.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
