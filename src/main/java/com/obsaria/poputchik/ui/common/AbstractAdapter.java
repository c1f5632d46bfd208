package com.obsaria.poputchik.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obsaria.poputchik.utils.fun.FunList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base list adapter: subclasses create rows in newView and fill them in bindView. It holds the
 * items in a FunList and offers the list operations (refresh, add, addAll, removeItem, clear),
 * each of which notifies the list. Subclasses that keep their own row data override them and call
 * super.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	private FunList<T> mList = new FunList<T>();
	private Context mContext;

	public AbstractAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they do not follow an item across refreshes.
		return position;
	}

	protected abstract View newView(int position);

	protected abstract void bindView(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are rebound on every call, so bindView must reset everything it sets.
		if (convertView == null) {
			view = newView(position);
		} else {
			view = convertView;
		}
		bindView(position, view);
		return view;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The adapter's own list, not a copy: changes made through it are seen after the next
	 * notifyDataSetChanged.
	 */
	public FunList<T> getItems() {
		return mList;
	}

	/**
	 * Replaces the items. A null list empties the adapter. Elements are copied in, so later changes
	 * to the caller's list are not seen (and getItems() itself may be passed).
	 */
	public void refresh(List<T> list) {
		mList = list == null ? new FunList<T>() : new FunList<T>(list);
		notifyDataSetChanged();
	}

	/**
	 * Adds the item and sorts all items with the comparator; a null comparator appends it.
	 */
	public void add(T item, Comparator<T> comparator) {
		mList.add(item);
		sort(comparator);
		notifyDataSetChanged();
	}

	/**
	 * Adds the items and sorts all items with the comparator; a null comparator appends them.
	 */
	public void addAll(List<T> items, Comparator<T> comparator) {
		if (items != null) {
			mList.addAll(items);
		}
		sort(comparator);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first item equal to the given one.
	 */
	public void removeItem(T item) {
		mList.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	private void sort(Comparator<T> comparator) {
		if (comparator != null) {
			Collections.sort(mList, comparator);
		}
	}
}
