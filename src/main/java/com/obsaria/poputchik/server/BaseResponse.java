/*
 * Wraps a server reply as a JSONObject. It provides key constants, getters that log failures and
 * return null, error helpers and a compact summary. store and restore persist the JSON in HashDb
 * keyed by the simple class name, the same way as BaseEntity. The parse commands create subclasses
 * reflectively, so each subclass needs a no-arg constructor.
 */
package com.obsaria.poputchik.server;

import android.content.Context;
import android.text.TextUtils;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	
	private JSONObject values;

    static public final String REQUEST  = "request";
    static public final String ROUTE    = "route";
    static public final String ERROR    = "error";
    static public final String ERROR_MSG = "error_message";
    static public final String PAYLOAD  = "payload";
    static public final String TOKEN    = "token";
    static public final String REPLY_TO = "reply_to";
    static public final String NEWS     = "news";
    static public final String USER     = "user";

    protected Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return false;
        }
    };

	public BaseResponse() {
	}
	
	/**
	 * On malformed JSON, values stays null and Utils.asssert(false) is reached.
	 */
	public BaseResponse(String s) {
		
		try {
			JSONObject j = new JSONObject(s);
			setValues(j);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.asssert(false);
		}
	}

	public BaseResponse(JSONObject j) {
		setValues(j);
	}

    public String getReplyTo() {
        return getStringSafe(REPLY_TO);
    }

    public String getErrorMessage() {
        return getStringSafe(ERROR_MSG);
    }

    public Integer getErrorCode() {
        return getIntSafe(ERROR);
    }
	
	public boolean isError() {
		// A missing "error" key counts as an error. For example, {"error":0} gives false,
		// {"error":3} gives true and {} gives true.
		boolean empty = getStringSafe(ERROR) == null;
		return empty ? true : getIntSafe(ERROR) != 0;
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
			result = values.getInt(tag);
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

    public String toStringNoPayload() {
        // These defaults keep nulls out of the summary. With no "error" key, the output reads
        // errorCode="-1".
        String replyTo   = Utils.getNotNull(getReplyTo(), "");
        Integer errorCode = Utils.getNotNull(getErrorCode(), -1);
        String  errorMessage = Utils.getNotNull(getErrorMessage(), "");

        // Locale.US keeps the digits ASCII. Only these three fields are included; the payload and
        // any other keys are left out.
        String pattern = String.format(Locale.US, "reply_to=\"%s\", errorCode=\"%d\", error_message=\"%s\"",
                replyTo, errorCode, errorMessage);

        return pattern;
    }

    public void store(Context context) {
		Utils.asssert(values != null);
		HashDb.put(context, this.getClass().getSimpleName(), this.getValues().toString());
	}

	/**
	 * This returns null when nothing is stored. clazz needs a no-arg constructor, or the caught
	 * exception leads to Utils.asssert(false).
	 */
	public static <T> T restore(Context context, Class<? extends BaseResponse> clazz) {
		Utils.notNull(context, clazz);
		BaseResponse instance = null;
		try {
			String json = HashDb.get(context, clazz.getSimpleName());
			if (!TextUtils.isEmpty(json)) {
				JSONObject jobj = new JSONObject(json);
				if (jobj != null) {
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

}
