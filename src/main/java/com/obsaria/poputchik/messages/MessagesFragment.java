/*
 * Shows a messages screen whose list is bound to an adapter over an empty list that nothing in
 * this class fills, so the layout's empty view is what the user sees. That view's back button
 * hands control to the activity's back handling. onStart enables the menu item, sets the action
 * bar title to the messages string and then calls the action hook, which does nothing here.
 */
package com.obsaria.poputchik.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsaria.poputchik.BaseProgressFragment;
import com.obsaria.poputchik.R;

import java.util.ArrayList;

public class MessagesFragment extends BaseProgressFragment {
    private ArrayAdapter<Object> mEmptyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The row resource id -1 is never inflated, because the list stays empty and the adapter
        // therefore never builds a row.
        mEmptyAdapter = new ArrayAdapter<Object>(getActivity(), -1, new ArrayList<Object>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.screen_messages, null);

        View emptyView = contentView.findViewById(android.R.id.empty);
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(mEmptyAdapter);

        emptyView.findViewById(R.id.move_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return contentView;
    }

    @Override
    protected void onActionItemClick() {

    }

    @Override
    public void onStart() {
        super.onStart();
        enableMenuItem(true);
        getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_messages,
                Integer.MIN_VALUE, true, false);
        // The same hook as the action-bar item runs on every start, but its body is empty here, so
        // nothing is loaded.
        onActionItemClick();
    }
}
