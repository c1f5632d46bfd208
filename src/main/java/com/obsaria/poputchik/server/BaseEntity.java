/*
 * Holds an entity's data as a JSONObject and offers typed getters and setters over it. Getters log
 * and swallow JSON errors, returning null when a key is missing or cannot be converted. store and
 * restore persist the JSON string in HashDb under the simple class name of the runtime type.
 * restore rebuilds an instance reflectively through the no-arg constructor and then calls
 * setValues.
 */
package com.obsaria.poputchik.server;

import android.content.Context;
import android.text.TextUtils;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEntity {
	
	/**
	 * This is null after the no-arg constructor, so setValues (or restore) must run before any
	 * getter or setter.
	 */
	private JSONObject values;

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
	
	public BaseEntity() {
	}
	
	/**
	 * On malformed JSON, values stays null and Utils.asssert(false) is reached.
	 */
	public BaseEntity(String s) {
		try {
			JSONObject j = new JSONObject(s);
			setValues(j);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.asssert(false);
		}
	}

	public BaseEntity(JSONObject values) {
		setValues(values);
	}

	protected String getNotNullStringSafe(final String tag) {
		// Unlike getStringSafe, this returns "" rather than null when the key is missing.
		String result = "";
		Utils.notNull(values, tag);
		try {
			result = values.getString(tag);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
		return result;
	}

	protected String getStringSafe(final String tag) {
		String result = null;
		Utils.notNull(values, tag);
		try {
			result = values.getString(tag);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
		return result;
	}

	protected Integer getIntSafe(final String tag) {
		Integer result = null;
		Utils.notNull(values, tag);
		try {
			// org.json coerces here: the numeric string "7" and the double 7.9 both give 7.
			result = values.getInt(tag);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
		return result;
	}
	
	protected Long getLongSafe(final String tag) {
		Long result = null;
		Utils.notNull(values, tag);
		try {
			result = values.getLong(tag);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
		return result;
	}

    protected Double getDoubleSafe(final String tag) {
        Double result = null;
        Utils.notNull(values, tag);
        try {
            result = values.getDouble(tag);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
        return result;
    }
	
	protected Boolean getBooleanSafe(final String tag) {
		Boolean result = null;
		Utils.notNull(values, tag);
		try {
			result = values.getBoolean(tag);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
		return result;
	}
	
	public JSONObject getValues() {
		return values;
	}
	
	public void setValues(JSONObject values) {
		this.values = values;
	}
	
	@Override
	public String toString() {
		Utils.notNull(this.values);
		return this.values.toString();
	}

	public void store(Context context) {
		Utils.asssert(values != null);
		// The key is only the simple class name, so each subclass has a single slot and a later
		// store overwrites it. Classes with the same simple name in different packages share that
		// slot.
		HashDb.put(context, this.getClass().getSimpleName(), this.getValues().toString());
	}

	/**
	 * This returns null when nothing is stored or the stored string is empty. T is an unchecked
	 * cast, so the caller's target type must match clazz.
	 */
	public static <T> T restore(Context context, Class<? extends BaseEntity> clazz) {
		Utils.notNull(context, clazz);
		BaseEntity instance = null;
		try {
			String json = HashDb.get(context, clazz.getSimpleName());
			if (!TextUtils.isEmpty(json)) {
				JSONObject jobj = new JSONObject(json);
				if (jobj != null) {
					// clazz needs an accessible no-arg constructor. Otherwise the exception is
					// caught, and the method asserts and returns null.
					instance = clazz.newInstance();
					instance.setValues(jobj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.asssert(false);
		}

		return (T) instance;
	}

	/**
	 * The key must be non-empty and values must already be set, because put is called on it
	 * directly.
	 */
	public void setBooleanSafe(String b, boolean val) {
		Utils.asssert(!TextUtils.isEmpty(b));
		try {
			values.put(b, val);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
	}

	public void setStringSafe(String b, String val) {
		Utils.asssert(!TextUtils.isEmpty(b));
		try {
			values.put(b, val);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
	}

    public void setIntSafe(String b, int val) {
        Utils.asssert(!TextUtils.isEmpty(b));
        try {
            values.put(b, val);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
    }

	public void setLongSafe(String b, long val) {
		Utils.asssert(!TextUtils.isEmpty(b));
		try {
			values.put(b, val);
		} catch (JSONException e) {
            debug.log(e.toString());
		}
	}

	/**
	 * Unlike the public setters, this checks values and tag for null instead of checking that the
	 * key is non-empty.
	 */
	protected void setDoubleSafe(final String tag, final double val) {
        Utils.notNull(values, tag);
        try {
            values.put(tag, val);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
	}
	
}
