/*
 * Shows a title and a list of strings, and reports a tapped item's position and text to a
 * ListDialogListener. The dialog does not dismiss itself on a tap. A selection requested before
 * the view exists is stored and applied when the list is built.
 */
package com.obsaria.poputchik.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsaria.poputchik.R;

public class SimpleListDialog extends BaseDialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_ITEMS = "items";

    public static class SimpleListDialogListener extends SimpleDialogListener implements ListDialogListener {

        @Override
        public void onItemClicked(DialogFragment dialogFragment, int item, String value) {

        }
    }

    public static interface ListDialogListener extends DialogListener {

        void onItemClicked(DialogFragment dialogFragment, int item, String value);

    }

    private int mSelectedItem;
    private ListView lvItems;
    /**
     * Item clicks go to this listener, which is set by the setListener overload that takes a
     * ListDialogListener.
     */
    private ListDialogListener mListener;

    public static SimpleListDialog newInstance(CharSequence title, String[] items, ListDialogListener listener) {
        SimpleListDialog rv = new SimpleListDialog();
        // At run time the title must be a String or null, because putArgs rejects other
        // CharSequence types.
        rv.putArgs(KEY_TITLE, title, KEY_ITEMS, items);
        rv.setListener(listener);
        return rv;
    }

    @Override
    protected View getContent() {
        View rv = View.inflate(getActivity(), R.layout.dialog_list, null);

        lvItems = (ListView) rv.findViewById(R.id.lvItems);

        lvItems.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, (String[]) getArg(KEY_ITEMS)));

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClicked(SimpleListDialog.this, position, (String) lvItems.getItemAtPosition(position));
                }
            }
        });

        // Applies any index saved by setSelection before the list existed; the default is 0, the
        // first item.
        lvItems.setSelection(mSelectedItem);

        return rv;
    }

    @Override
    protected CharSequence getTitle() {
        return (CharSequence) getArg(KEY_TITLE);
    }

    public void setListener(ListDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Before getContent runs the list is null, so the index is saved for later; after that it is
     * applied directly.
     */
    public void setSelection(int selectedItem) {
        if (lvItems != null) {
            lvItems.setSelection(selectedItem);
        } else {
            mSelectedItem = selectedItem;
        }
    }
}
