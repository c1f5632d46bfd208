/*
 * Feeds route rows into a striped list: newView inflates a row and attaches a holder, bindView
 * fills it from the route at that position, and refresh replaces the data. Two flags hold the
 * state that applies to every row. mShowRelated is fixed at construction and decides whether the
 * related-routes button appears, while mShowStatus is recomputed in refresh and decides whether
 * status headers appear. Clicks go to the Route.OnRouteClickListener given to the constructor.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.views.RouteView;
import com.obsaria.poputchik.utils.OnNotifyDataSetChangeListener;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.List;

public class RoutesAdapter extends ZebraAdapter<Route> {
    private boolean mShowRelated;
    private boolean mShowStatus;
    private Route.OnRouteClickListener mRouteController;
    private OnNotifyDataSetChangeListener<Route> mOnNotifyDataSetChangeListener;

    public RoutesAdapter(Context context, boolean showRelated, Route.OnRouteClickListener controller) {
        super(context);
        this.mShowRelated = showRelated;
        this.mRouteController = controller;
    }

    @Override
    protected View newView(final int position) {
        // The row is inflated without a parent, and the holder is stored as its tag so bindView
        // can reach the child views without searching for them again.
        View v = View.inflate(getContext(), R.layout.my_routes_list_item, null);
        final MyRoutesListItemViewHolder holder = new MyRoutesListItemViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(int position, View view) {
        // The base call runs first, so its per-position work is done before the row content is
        // set.
        super.bindView(position, view);
        final MyRoutesListItemViewHolder holder = (MyRoutesListItemViewHolder) view.getTag();
        final Route route = getItem(position);
        holder.routeView.setRoute(route);
        // Header visibility is the same for every row and comes from the flag set in refresh; the
        // status text is still set so it is ready whenever the header is shown.
        holder.headerHolder.setVisibility(mShowStatus ? View.VISIBLE : View.GONE);
        holder.headerText.setText(route.getStatus().getStatusStringId());
        holder.btnRelatedRoutes.setText(getContext().getString(R.string.my_routes_related_routes, route.getRelatedCount()));
        // A new listener is set on each bind so that a reused row reports the route now bound to
        // it, not an earlier one.
        holder.routeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRouteController.onRouteClick(route);
            }
        });
        if (mShowRelated) {
            holder.btnRelatedRoutes.setVisibility(View.VISIBLE);
            // With zero related routes the button stays visible but disabled, and its label still
            // shows the count.
            if (route.getRelatedCount() > 0) {
                holder.btnRelatedRoutes.setEnabled(true);
                holder.btnRelatedRoutes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRouteController.onRelatedRoutesClick(route);
                    }
                });
            } else {
                holder.btnRelatedRoutes.setEnabled(false);
            }
        } else {
            holder.btnRelatedRoutes.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getBackgroundResource(int pos) {
        // Row backgrounds are picked per position by the base class helper.
        return getBlueCornerBackgroundResource(pos);
    }

    @Override
    public void refresh(List<Route> list) {
        super.refresh(list);
        if (list != null) {
            // This is true as soon as one route is not ROUTE_ACTIVE: three active routes keep the
            // headers hidden, while adding one non-active route shows a status header on every
            // row. A null list leaves the previous value unchanged.
            mShowStatus = FunList.newList(list).any(new Func1<Route, Boolean>() {
                @Override
                public Boolean call(Route route) {
                    return route.getStatus() != Route.RouteStatus.ROUTE_ACTIVE;
                }
            });
        }
    }

    class MyRoutesListItemViewHolder {
        public final View headerHolder;
        public final TextView headerText;
        public final RouteView routeView;
        public final Button btnRelatedRoutes;

        public MyRoutesListItemViewHolder(View view) {
            headerHolder = view.findViewById(R.id.header_holder);
            headerText = (TextView) view.findViewById(R.id.my_routes_direction_card_header_text);
            routeView = (RouteView) view.findViewById(R.id.my_routes_direction_card);
            btnRelatedRoutes = (Button) view.findViewById(R.id.my_routes_related_routes);
        }
    }
}
