/*
 * Fills each row of the side menu list from a MenuItem: an icon, a text resource and a counter
 * badge. Rows are inflated from side_bar_list_item only when the base adapter has no recycled
 * view, and every row is rebound here.
 */
package com.obsaria.poputchik.slide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.AbstractAdapter;

import java.util.List;

public class MenuAdapter extends AbstractAdapter<SlidingActivity, MenuItem> {

	public MenuAdapter(Context context) {
		super(context);
	}

	@Override
	protected View newView(int idx) {
		return View.inflate(getContext(), R.layout.side_bar_list_item, null);
	}

	public void refresh(List<MenuItem> items, long nextRouteTime) {
		super.refresh(items);
	}

	@Override
	protected void bindView(int idx, View v) {
		MenuItem item = getItem(idx);
		
		ImageView image = (ImageView) v.findViewById(R.id.side_bar_list_item_icon);
		TextView text = (TextView) v.findViewById(R.id.side_bar_list_item_text);
		TextView counter = (TextView) v.findViewById(R.id.side_bar_list_item_counter);
		
		image.setImageResource(item.iconId);
		text.setText(item.textId);
		
		counter.setText(String.valueOf(item.counter));
		// A zero counter hides the badge with INVISIBLE rather than GONE, so the row keeps its
		// layout; a counter of 3 shows "3".
		counter.setVisibility(item.counter==0 ? View.INVISIBLE : View.VISIBLE );
	}
}
