/*
 * A callback that takes no arguments and returns nothing.
 */
package com.obsaria.poputchik.utils.fun;

public interface Proc {
	public void call();
}
