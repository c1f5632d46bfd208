/*
 * Supplies profile route cards to a list: newView inflates a RouteCardView from the route item
 * layout and hands its card clicks to the adapter's controller, and bindView later fills a card
 * with the Route at its position.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.AbstractAdapter;

public class RoutesAdapter extends AbstractAdapter<IProfile, Route> {

    public RoutesAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(int position) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RouteCardView item = (RouteCardView) li.inflate(R.layout.layout_profile_route_item, null);
        item.setOnRouteCardClickListener(getController());

        return item;
    }

    @Override
    protected void bindView(int position, View view) {
        // The cast assumes every item this adapter holds is a Route.
        Route route = (Route) getItem(position);

        RouteCardView rcw = (RouteCardView) view;
        rcw.setRoute(route);
    }

}
