/*
 * Stores objects as JSON strings in a private preferences file, keyed by each object's simple
 * class name, and also stores plain string values. init must run before any save or load, since
 * every method uses the preferences handle it sets.
 */
package com.obsaria.poputchik;

import android.content.Context;
import android.content.SharedPreferences;

public class PPreferences {
	private static PPreferences sInstance;

	private SharedPreferences mPreferences;

	public static synchronized PPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new PPreferences();
		}
		return sInstance;
	}

	private PPreferences() {

	}

	public void init(Context context) {
		mPreferences = context.getSharedPreferences("PoputchikPrefs", Context.MODE_PRIVATE);
	}

	public void saveToPreferences(Object object) {
		// Classes that share a simple name in different packages share this slot.
		String key = object.getClass().getSimpleName();
		String data = PJackson.getInstance().objectToJson(object);
		mPreferences.edit().putString(key, data).apply();
	}
	
	public void saveToPreferencesString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public <T> T loadFromPreferences(Class<T> clazz) {
		String key = clazz.getSimpleName();
		String data = mPreferences.getString(key, null);
		// Yields null when the stored JSON can't be parsed, because jsonToObject returns null in
		// that case.
		return PJackson.getInstance().jsonToObject(data, clazz);
	}
	
	public String loadFromPreferencesString(String key) {
		return mPreferences.getString(key, null);
	}
}
