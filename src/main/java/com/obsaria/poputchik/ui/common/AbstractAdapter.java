package com.obsaria.poputchik.ui.common;

import android.content.Context;

import com.obsaria.poputchik.utils.fun.FunList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The one-parameter successor of utils.AbstractAdapter (no controller): it holds the items in a
 * FunList and offers the list operations (refresh, add, addAll, removeItem, clear), each of which
 * notifies the list. Subclasses that keep their own row data override them and call super.
 */
public abstract class AbstractAdapter<T> extends com.obsaria.poputchik.utils.AbstractAdapter<Object, T> {

    public AbstractAdapter(Context context) {
        super(context);
        mList = new FunList<T>();
    }

    /**
     * The adapter's own list, not a copy: changes made through it are seen after the next
     * notifyDataSetChanged.
     */
    @Override
    public FunList<T> getItems() {
        return (FunList<T>) mList;
    }

    /**
     * Replaces the items. A null list empties the adapter. Elements are copied in, so later changes
     * to the caller's list are not seen (and getItems() itself may be passed).
     */
    @Override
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
