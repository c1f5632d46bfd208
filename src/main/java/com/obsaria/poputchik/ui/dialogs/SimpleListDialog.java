/*
 * Shows a titled list of arbitrary items, each displayed through its toString, and reports taps to
 * a listener with the position and the item. The factory serializes the items to JSON in the
 * arguments, together with their Class. getContent deserializes them with that class into mItems,
 * which both the click handler and onStart then use. An optional predicate set through select
 * scrolls the list in onStart to a matching item. setListener and select return the dialog so
 * calls can be chained after newInstance.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.utils.JSONPair;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Proc2;

import java.util.List;

/**
 * Диалог с простым списком значений
 */
public class SimpleListDialog<T> extends PBaseDialogFragment {
    private final static String KEY_ITEMS = "items";
    private final static String KEY_CLASS = "class";
    /**
     * Held only in memory, not in the arguments, and may be null; taps are then ignored.
     */
    private ListDialogListener mListener;
    /**
     * Null means onStart leaves the list scroll position alone.
     */
    private Func1<T, Boolean> mSelection;
    private ListView lvItems;
    /**
     * Built in getContent; onStart and the click handler both read it and depend on that having
     * run first.
     */
    private FunList<T> mItems;

    public static <T> SimpleListDialog<T> newInstance(Context ctx, String title, List<T> items, Class clazz){
        SimpleListDialog<T> dialog = new SimpleListDialog<T>();
        dialog.putArg("title", title)
                .putJsonArg(KEY_ITEMS, items)
                .putArg(KEY_CLASS, clazz);
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  View.inflate(getActivity(), R.layout.dialog_list, null);
        lvItems = (ListView) view.findViewById(R.id.lvItems);
        lvItems.setHeaderDividersEnabled(true);
        lvItems.setFooterDividersEnabled(true);

        // поддержка простых и сложных типов
        Class clazz = getArg(KEY_CLASS, Class.class);
        // A raw List cast is used because the element type is known only at runtime, from the
        // stored Class. Passing String.class, for example, gives back a list of strings.
        mItems = FunList.newList((List) getJsonArg(KEY_ITEMS, clazz));

        // Rows show only toString, so two items with the same text look identical, but a tap still
        // returns the exact item at that position.
        List<String> adapterItems = mItems.map(new Func1<T, String>() {
            @Override
            public String call(T t) {
                return t.toString();
            }
        });

        lvItems.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, adapterItems));
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (mListener != null) {
                    // pos indexes mItems directly, because the adapter rows were mapped from
                    // mItems in the same order.
                    mListener.onItemClicked(SimpleListDialog.this, pos, mItems.get(pos));
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSelection != null) {
            // foreach visits every item, and each match calls setSelection again, so the last
            // match wins. For items A, B, A and a predicate matching A, the list ends at position
            // 2.
            mItems.foreach(new Proc2<T, Integer>() {
                @Override
                public void call(T item, Integer position) {
                    if (mSelection.call(item)) {
                        lvItems.setSelection(position);
                    }
                }
            });
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getArg("title", String.class);
    }

    public SimpleListDialog<T> setListener(ListDialogListener<T> listener) {
        this.mListener = listener;
        return this;
    }

    /** Установка функции, которая должна вернуть, какой item выбран **/
    public SimpleListDialog<T> select(Func1<T, Boolean> select) {
        mSelection = select;
        return this;
    }

    /**
     * A ready-made list type of integer-to-string pairs, with an empty constructor and a varargs
     * constructor.
     */
    public static class ChooseList extends FunList<JSONPair<Integer, String>>{
        public ChooseList(){}
        public ChooseList(JSONPair<Integer, String> ... elements) {
            super(elements);
        }
    }

    public static interface ListDialogListener<T> extends PBaseDialogFragment.DialogListener {
        void onItemClicked(DialogFragment dialog, int item, T value);
    }

    /**
     * Empty default so callers override only the callbacks they need.
     */
    public static class SimpleListDialogListener<T> extends PBaseDialogFragment.SimpleDialogListener implements ListDialogListener<T> {

        @Override
        public void onItemClicked(DialogFragment dialog, int item, T value) {

        }
    }


}
