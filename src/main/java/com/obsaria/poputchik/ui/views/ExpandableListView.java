/*
 * Subclass of the platform expandable list whose constructors all install a group-click listener
 * that expands the tapped group and consumes the click, so a tap never collapses an open group.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ExpandableListView extends android.widget.ExpandableListView {

	public ExpandableListView(Context context) {
		super(context);
		setKeepExpandedListener();
	}

	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepExpandedListener();
	}

	public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setKeepExpandedListener();
	}

	private void setKeepExpandedListener() {
		setOnGroupClickListener(new android.widget.ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition,
					long id) {
				ExpandableListView.this.expandGroup(groupPosition);
				// Returning true marks the click as handled, which stops the default toggle that
				// would collapse an already expanded group.
				return true;
			}
		});
	}
}
