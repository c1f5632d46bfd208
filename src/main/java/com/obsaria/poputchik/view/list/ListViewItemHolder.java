/*
 * Abstract holder for one list item of type T, set at construction and replaceable later.
 */
package com.obsaria.poputchik.view.list;

public abstract class ListViewItemHolder<T>
{
	private T mItem;

	public ListViewItemHolder(T item)
	{
		setItem(item);
	}

	public T getItem()
	{
		return mItem;
	}

	public void setItem(T item)
	{
		mItem = item;
	}
}
