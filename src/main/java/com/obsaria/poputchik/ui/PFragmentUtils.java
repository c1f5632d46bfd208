/*
 * Moves values into and out of fragment argument Bundles. putArg picks a typed Bundle setter from
 * the value's runtime type and falls back to a JSON string through PJackson. getObjectFromArgs
 * picks the matching getter from the requested class, and its last branch parses that JSON. Both
 * test types in the same order (wrapper and string types, String[], Parcelable, then
 * Serializable), so a value is read back by the same kind of getter that stored it.
 */
package com.obsaria.poputchik.ui;

import android.os.Bundle;
import android.os.Parcelable;

import com.obsaria.poputchik.PJackson;
import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.io.Serializable;

public class PFragmentUtils {

    public static void putObjectToArgs(final Bundle args, final String key, Object object) {
        args.putString(key, PJackson.getInstance().objectToJson(object));
    }

    public static <T> T getObjectFromArgs(final Bundle args, final String key, final Class<T> clazz) {
        return getObjectFromArgs(args, key, clazz, null);
    }

    /**
     * Returns def when the key is absent or any step throws; the exception is logged, not
     * rethrown. String is tested before the Serializable branch, so strings never reach
     * getSerializable.
     */
    public static <T> T getObjectFromArgs(final Bundle args, final String key, final Class<T> clazz, final T def) {
		T rId = def;
		try {
			if (clazz == String.class || clazz == Boolean.class || clazz == Integer.class || clazz == Long.class) {
				if (args.containsKey(key))
					rId = (T) args.get(key);
			} else if (clazz == String[].class) {
				if (args.containsKey(key))
					rId = (T) args.getStringArray(key);
			} else if (new IsImplements(Parcelable.class).call(clazz)) {
				if (args.containsKey(key))
					rId = (T) args.getParcelable(key);
			} else if (new IsImplements(Serializable.class).call(clazz)) {
				if (args.containsKey(key))
					rId = (T) args.getSerializable(key);
			} else if (clazz.isInstance(args.get(key)) && !(args.get(key) instanceof String)) {
				rId = (T) args.get(key);
			} else {
				rId = PJackson.getInstance().jsonToObject(args.getString(key), clazz);
			}
		} catch (Exception e) {
			PLogger.log(e);
		}
        return rId;
    }

	/**
	 * True when a class is the interface, implements it, or inherits it. It recurses through each
	 * declared interface, which reaches super-interfaces, and up the superclass chain, ending with
	 * false at the null superclass above Object.
	 */
	private static class IsImplements implements Func1<Class, Boolean> {
		private Class mInterfaze;
		public IsImplements(Class interfaze) {
			mInterfaze = interfaze;
		}

		@Override
		public Boolean call(Class inClazz) {
			return inClazz != null &&
					(
							inClazz == mInterfaze ||
									FunList.newList(inClazz.getInterfaces()).any(new IsImplements(mInterfaze)) ||
									call(inClazz.getSuperclass())
					);
		}
	}

	/**
	 * A null args yields a new Bundle, which is returned; a null obj adds nothing.
	 */
	public static Bundle putArg(Bundle args, final String key, Object obj) {
		if(args == null)
			args = new Bundle();
		if (obj != null) {
			if (obj instanceof String)
				args.putString(key, (String) obj);
			else if (obj instanceof Boolean)
				args.putBoolean(key, (Boolean) obj);
			else if (obj instanceof Integer)
				args.putInt(key, (Integer) obj);
			else if (obj instanceof Long)
				args.putLong(key, (Long) obj);
			else if (obj instanceof String[])
				args.putStringArray(key, (String[]) obj);
			else if (obj instanceof Parcelable)
				args.putParcelable(key, (Parcelable) obj);
			else if (obj instanceof Serializable)
				args.putSerializable(key, (Serializable) obj);
			else
				putObjectToArgs(args, key, obj);
		}
		return args;
	}
}
