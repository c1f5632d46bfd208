/*
 * Base ListView adapter with text filtering: mOriginList keeps the full data from refresh, and
 * mCurrentList holds what is shown. Under the Android Filter contract, performFiltering runs on a
 * worker thread and keeps each item whose getFilterString contains the constraint, ignoring case.
 * publishResults then replaces the shown list on the UI thread. mOriginList is locked on itself
 * because filtering reads it while refresh may rewrite it.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFilteredAdapter extends BaseAdapter implements Filterable {

	protected final List<Object> mCurrentList = new ArrayList<Object>();
	protected final List<Object> mOriginList =  new ArrayList<Object>();
	protected final Filter mFilter = new RegularFilter();
	protected final Context mContext;
	protected Object mController = null;
	

	public AbstractFilteredAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract View newView(int position);

	protected abstract void bindView(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = newView(position);
		} else {
			view = convertView;
		}
		bindView(position, view);
		return view;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	public void refresh(List<? extends Object> list)
	{
		Utils.notNull(list);
		
		// The shown list is reset to the full data without filtering, so a filter applied before
		// refresh no longer shows until filtering runs again.
		synchronized (mOriginList) {
			mOriginList.clear();
			mOriginList.addAll(list);
		}
		
		mCurrentList.clear();
		mCurrentList.addAll(list);
		notifyDataSetChanged();
	}
	
	protected void refreshFiltered(List<Object> list)
	{
		Utils.notNull(list);
		
		mCurrentList.clear();
		mCurrentList.addAll(list);
		notifyDataSetChanged();
	}
	
	public abstract String getFilterString(Object o);

	private class RegularFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			List<Object> out = new ArrayList<Object>();
			
			List<Object> origin;
			synchronized (mOriginList) {
				// A copy is taken under the lock so the loop below does not hold it while calling
				// getFilterString.
				origin = new ArrayList<Object>(mOriginList);
			}
			for (Object o : origin) {
				String filterString = getFilterString(o);
				// Both sides are lowercased, so the constraint "Mos" matches the filter string
				// "MOSCOW"; an empty constraint matches every item.
				if (filterString.toLowerCase().contains(constraint.toString().toLowerCase()))
				{
					out.add(o);
				}
			}

			FilterResults filterResults = new FilterResults();
			filterResults.values = out;
			filterResults.count = out.size();
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			refreshFiltered((List<Object>)results.values);
		}
	}
}
