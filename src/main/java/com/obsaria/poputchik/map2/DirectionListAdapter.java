/*
 * Lists Direction_16 items, each shown in a new DirectionListItemView that gets its direction on
 * bind. ZebraAdapter's blue-corner helper picks each row's background by position.
 */
package com.obsaria.poputchik.map2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.utils.ZebraAdapter;
import com.obsaria.poputchik.view.DirectionListItemView;

public class DirectionListAdapter extends ZebraAdapter<DirectionListFragment, Direction_16> {
	private Resources mRes;
	public DirectionListAdapter(Context context) {
		super(context);
		mRes = context.getResources();
	}


	@Override
	protected View newView(int position) {
		return new DirectionListItemView(getContext());
	}

	@Override
	protected void bindView(int position, View view) {
		// The base ZebraAdapter binding runs before the direction is set on the item view.
		super.bindView(position, view);
		Direction_16 dir = getItem(position);
		DirectionListItemView dview = (DirectionListItemView) view;
		dview.setDirection(dir);
	}


	@Override
	protected int getBackgroundResource(int pos) {
		return getBlueCornerBackgroundResource(pos);
	}
}
