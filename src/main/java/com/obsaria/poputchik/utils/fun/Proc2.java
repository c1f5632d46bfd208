/*
 * A two-argument callback; FunList.foreach passes each element, then its index.
 */
package com.obsaria.poputchik.utils.fun;

public interface Proc2<Arg1, Arg2> {
	public void call(Arg1 a1, Arg2 a2);
}
