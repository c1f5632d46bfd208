/*
 * Immutable description of one side-menu entry: the action it stands for, its icon and text
 * resource ids, and the counter shown beside it.
 */
package com.obsaria.poputchik.slide;

public class MenuItem {

	public enum ItemType {
		FIND_DRIVER,
		FIND_PASSENGER,
		RECENT_ROUTES,
		MY_ROUTES,
		FAVORITES,
		REQUESTS,
		MESSAGES,
		ABOUT,
		LOGOUT
	}
	
	public final ItemType itemType;
	public final int iconId;
	public final int textId;
	public final int counter;
	
	public MenuItem(ItemType itemType, int iconId, int textId, int counter) {
		this.itemType = itemType;
		this.iconId = iconId;
		this.textId = textId;
		this.counter = counter;
	}
	
	
}
