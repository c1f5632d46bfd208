/*
 * List adapter for the side menu, where each entry pairs a row kind with a menu item. Top and
 * bottom spacers become disabled plain views of divider height, center dividers are inflated from
 * a layout, and items become SideBarItemView rows whose clicks go to the controller. getView
 * ignores convertView and builds a new view on every call.
 */
package com.obsaria.poputchik.ui.navigation;

import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obsaria.poputchik.R;

import java.util.List;

public class SideBarAdapter extends BaseAdapter {

    /**
     * Receives the SideBarItem of any tapped item row.
     */
    private SideBarItem.OnNavigationItemClick mController;

    public SideBarAdapter(List<Pair<ListItemType, SideBarItem>> items, SideBarItem.OnNavigationItemClick controller) {
        mItems = items;
        mController = controller;
    }

    /**
     * Row entries in display order. Divider entries carry a null item, and only ITEM rows read the
     * second element.
     */
    List<Pair<ListItemType, SideBarItem>> mItems;

    /**
     * Shared no-op listener that gives spacer rows their own click handler, so a tap on them is
     * consumed by the row view and goes no further.
     */
    private final View.OnClickListener EMPTY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // DO NOTHING
        }
    };


    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns: 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Pair<ListItemType, SideBarItem> item = getItem(position);
        int r;
        // Top and bottom spacers are built the same way and so share view type 0. Center dividers
        // are type 1, and every ITEM row is type 2.
        switch (item.first) {
            case DIVIDER_BOTTOM:
            case DIVIDER_TOP:
                r = 0;
                break;
            case DIVIDER_CENTER:
                r = 1;
                break;
            default:
                r = 2;
                break;
        }
        return r;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Pair<ListItemType, SideBarItem> getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<ListItemType, SideBarItem> item = getItem(position);
        Resources rs = parent.getResources();
        View v;
        // convertView is never reused. A fresh view is built on each call, so recycling brings no
        // saving here.
        switch (item.first) {
            case DIVIDER_TOP:
            case DIVIDER_BOTTOM:
                v = new View(parent.getContext());
                // Spacer height comes from the common divider dimension, and the width fills the
                // list.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rs.getDimensionPixelSize(R.dimen.common_divider_size)));
                v.setOnClickListener(EMPTY_CLICK);
                v.setEnabled(false);
                break;
            case DIVIDER_CENTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_nav_divider, parent, false);
                v.setEnabled(false);
                break;
            default:
                SideBarItemView itemView = new SideBarItemView(parent.getContext());
                // Captured in the click listener, so each row reports its own item rather than the
                // current loop value.
                final SideBarItem navItem = item.second;
                itemView.setIcon(navItem.iconId);
                itemView.setText(navItem.textId);
                itemView.setCounter(navItem.counter);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mController.onItemClick(navItem);
                    }
                });
                v = itemView;
                break;
        }
        return v;
    }

    public enum ListItemType {
        DIVIDER_TOP,
        DIVIDER_CENTER,
        DIVIDER_BOTTOM,
        ITEM
    }
}
