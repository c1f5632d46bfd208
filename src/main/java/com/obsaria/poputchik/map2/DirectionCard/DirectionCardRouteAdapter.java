/*
 * Adapts a direction's routes to list rows: each row is a DirectionCardRouteViewItem given its
 * route in bindView, and row backgrounds come from ZebraAdapter's blue-corner resource for the
 * row's position.
 */
package com.obsaria.poputchik.map2.DirectionCard;

import android.content.Context;
import android.view.View;

import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.utils.ZebraAdapter;

public class DirectionCardRouteAdapter extends ZebraAdapter<Object, Route_16> {

    public DirectionCardRouteAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(int position) {
        return new DirectionCardRouteViewItem(getContext());
    }

    @Override
    protected void bindView(int position, View convertView) {
        super.bindView(position, convertView);
        DirectionCardRouteViewItem item = (DirectionCardRouteViewItem) convertView;
        // The base bindView runs first, then the row is filled with the route at this position.
        item.setRoute(getItem(position));
    }

    @Override
    protected int getBackgroundResource(int pos) {
        return getBlueCornerBackgroundResource(pos);
    }


}
