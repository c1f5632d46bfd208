package com.obsaria.poputchik.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter<C, I> extends BaseAdapter {

	protected List<I> mList = new ArrayList<I>();
	protected Context mContext;

	/**
	 * Null until setController is called, and getController throws until then; setController
	 * rejects null, so once set it stays non-null.
	 */
	protected C mController = null;

	public AbstractAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public I getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids change when items are removed or the list is
		// refreshed.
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

	/**
	 * A null list empties the adapter instead of failing.
	 */
	public void refresh(List<I> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	protected void onControllerSet() {

	}

	public C getController() {
		if (mController == null) {
			throw new NullPointerException("getController:Set controller first");
		}
		return mController;
	}

	public void setController(C object) {
		if (object == null) {
			throw new IllegalArgumentException("setController:object==null");
		}
		mController = object;
		onControllerSet();
	}

	public Context getContext() {
		return mContext;
	}
	
	public List<I> getItems() {
		return mList;
	}

	public void removeItemAt(int idx)
	{
		mList.remove(idx);
		notifyDataSetChanged();
	}
}
