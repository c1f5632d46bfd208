/*
 * Shows a user's routes as list rows, each with a route card and a status header that can be
 * hidden. refresh(FunList) stores the routes and decides once for the whole list whether headers
 * appear: they show on every row as soon as any route is not ROUTE_ACTIVE. bindView applies that
 * flag through a view holder kept in each row's tag. After each data-set change, a registered
 * listener receives a FunList wrapping the adapter's current items.
 */
package com.obsaria.poputchik.route.my_routes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.RouteStatus;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.feedbacks.FeedbackAdapter;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardRouteViewItem;
import com.obsaria.poputchik.utils.ZebraAdapter;

import java.util.List;

public class MyRoutesAdapter extends ZebraAdapter<Object, Route_16> {
	private FeedbackAdapter.OnNotifyDataSetChangeListener<Route_16> mOnNotifyDataSetChangeListener;
	/**
	 * Set only in refresh(FunList). It is true when at least one route in the last refreshed list
	 * has a status other than ROUTE_ACTIVE.
	 */
	private boolean mShowStatus;
	
	public MyRoutesAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected View newView(int position) {
		View view = View.inflate(getContext(), R.layout.my_routes_list_item_v16, null);
		MyRoutesListItemViewHolder holder = new MyRoutesListItemViewHolder(view);
		// The holder is stored in the row's tag so bindView can reuse the child views found here
		// instead of looking them up on every bind.
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void bindView(int position, View view) {
		super.bindView(position, view);
		
		MyRoutesListItemViewHolder holder = (MyRoutesListItemViewHolder)view.getTag();
		Route_16 route = getItem(position);
		
		holder.routeView.setRoute(route);
		// Visibility is decided for the whole list, not per row. With routes [ACTIVE, ACTIVE] no
		// header shows; with [ACTIVE, other] both rows show their status, the active one included.
		holder.headerHolder.setVisibility(mShowStatus? View.VISIBLE: View.GONE);
		// The status text is set even when the header is hidden, so a later refresh only has to
		// change visibility.
		holder.headerText.setText(route.getStatus().getStatusStringId());
	}
	
	@Override
	protected int getBackgroundResource(int pos) {
		return getBlueCornerBackgroundResource(pos);
	}
	
	/***
	 * Не использовать! Может быть некорректно показан статус поездки.
	 */
	@Deprecated
	@Override
	public void refresh(List<Route_16> list) {
		// This overload always throws, so callers must pass a FunList, which is what the status
		// flag is computed from.
		throw new RuntimeException("Deprecated. Use refresh(List<Route_16> list, State state)");
	}
	
	public void refresh(final FunList<Route_16> list) {
		super.refresh(list);
		// The flag is computed over the new list after super.refresh has stored it.
		mShowStatus = list.exists(new Func1<Route_16, Boolean>() {
			@Override
			public Boolean call(Route_16 route_16) {
				return route_16.getStatus() != RouteStatus.ROUTE_ACTIVE;
			}
		});
	}
	
	public void setOnNotifyDataSetChangeListener(FeedbackAdapter.OnNotifyDataSetChangeListener<Route_16> onNotifyDataSetChangeListener) {
		mOnNotifyDataSetChangeListener = onNotifyDataSetChangeListener;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// The listener is optional and gets a fresh FunList built from getItems() on every change.
		if (mOnNotifyDataSetChangeListener != null)
			mOnNotifyDataSetChangeListener.onNotifyDataSetChanged(new FunList<Route_16>(getItems()));
	}
	
	class MyRoutesListItemViewHolder {
		public final View headerHolder;
		public final TextView headerText;
		public final DirectionCardRouteViewItem routeView;
		
		public MyRoutesListItemViewHolder(View view) {
			headerHolder = view.findViewById(R.id.my_routes_direction_card_header_holder);
			headerText = (TextView)view.findViewById(R.id.my_routes_direction_card_header_text);
			routeView = (DirectionCardRouteViewItem)view.findViewById(R.id.my_routes_direction_card);
		}
	}
}
