/*
 * Counts how many times each radio id has been checked and passes that running count to the
 * abstract three-argument overload. Counts last as long as the listener and are never reset.
 */
package com.obsaria.poputchik.view.listeners;

import android.widget.RadioGroup;

import java.util.Dictionary;
import java.util.Hashtable;

public abstract class OnCountedCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
{
	private Dictionary<Integer, Integer> mItemsCounter = new Hashtable<Integer, Integer>();

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id)
	{
		Integer counter = mItemsCounter.get(id);
		// An id seen for the first time starts at 0, so its first check reports count 1.
		if (counter == null)
			counter = 0;
		counter = counter + 1;
		mItemsCounter.remove(id);
		mItemsCounter.put(id, counter);
		onCheckedChanged(radioGroup, id, counter);
	}


	public abstract void onCheckedChanged(RadioGroup radioGroup, int id, int count);
}
