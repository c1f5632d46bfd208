/*
 * Immutable drawer menu entry holding an icon resource, a text resource, a counter and a type. A
 * static builder returns the default drawer layout: a spacer at the top and bottom, center
 * dividers between groups, and seven item rows, each with counter 0. Divider rows pair their kind
 * with a null item. SideBarAdapter turns these pairs into rows and sends clicks to an
 * OnNavigationItemClick.
 */
package com.obsaria.poputchik.ui.navigation;

import android.util.Pair;

import com.obsaria.poputchik.R;

import java.util.Arrays;
import java.util.List;

public class SideBarItem {

    /**
     * Drawable resource for the row icon.
     */
    public final int iconId;
    /**
     * String resource for the row label. SideBarFragment also tracks clicks under this text.
     */
    public final int textId;
    /**
     * Passed to SideBarItemView.setCounter.
     */
    public final int counter;
    /**
     * Chooses which screen SideBarFragment opens on a click.
     */
    public final ItemType type;

    /**
     * Builds a new fixed-size list on each call, so adding to or removing from the result throws.
     */
    public static List<Pair<SideBarAdapter.ListItemType, SideBarItem>> getDefaultNavigationList() {
        return Arrays.asList(
                new Pair<SideBarAdapter.ListItemType, SideBarItem>(SideBarAdapter.ListItemType.DIVIDER_TOP, null),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_find_driver, R.string.main_menu_find_driver, 0, ItemType.FIND_DRIVER)),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_find_passenger, R.string.main_menu_find_passenger, 0, ItemType.FIND_PASSENGER)),
                new Pair<SideBarAdapter.ListItemType, SideBarItem>(SideBarAdapter.ListItemType.DIVIDER_CENTER, null),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_my_routes, R.string.main_menu_my_routes, 0, ItemType.MY_ROUTES)),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.rocket_selector, R.string.events_title, 0, ItemType.EVENTS)),
                new Pair<SideBarAdapter.ListItemType, SideBarItem>(SideBarAdapter.ListItemType.DIVIDER_CENTER, null),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_messages, R.string.main_menu_messages, 0, ItemType.MESSAGES)),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_notifications, R.string.main_menu_notification_center, 0, ItemType.NOTIFICATION_CENTER)),
                new Pair<SideBarAdapter.ListItemType, SideBarItem>(SideBarAdapter.ListItemType.DIVIDER_CENTER, null),
                new Pair<>(SideBarAdapter.ListItemType.ITEM, new SideBarItem(R.drawable.selector_nav_ic_about, R.string.main_menu_about, 0, ItemType.ABOUT)),
                new Pair<SideBarAdapter.ListItemType, SideBarItem>(SideBarAdapter.ListItemType.DIVIDER_BOTTOM, null)
        );
    }

    public SideBarItem(int iconId, int textId, int counter, ItemType type) {
        this.iconId = iconId;
        this.textId = textId;
        this.counter = counter;
        this.type = type;
    }



    /**
     * RECENT_ROUTES is handled by SideBarFragment but not included in the default list.
     */
    public enum ItemType {
        NOTIFICATION_CENTER,
        FIND_DRIVER,
        FIND_PASSENGER,
        MY_ROUTES,
        RECENT_ROUTES,
        MESSAGES,
        ABOUT, EVENTS
    }

    /**
     * Implemented by SideBarFragment, which the adapter calls with the tapped item.
     */
    public interface OnNavigationItemClick {
        void onItemClick(SideBarItem item);
    }
}
