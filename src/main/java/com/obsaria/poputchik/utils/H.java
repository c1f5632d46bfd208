package com.obsaria.poputchik.utils;

/**
 * Short helpers for checks and defaults.
 */
public final class H {

	private H() {
	}

	/**
	 * Throws NullPointerException when any of the objects is null (see Utils.notNull).
	 */
	public static void notNull(Object... objects) {
		Utils.notNull(objects);
	}

	/**
	 * The string itself, or def when it is null. An empty string is kept (see Utils.getNotNull).
	 */
	public static String safeString(String s, String def) {
		return Utils.getNotNull(s, def);
	}
}
