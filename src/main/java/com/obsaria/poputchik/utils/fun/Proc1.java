/*
 * A one-argument callback; FunList.foreach calls it for each element.
 */
package com.obsaria.poputchik.utils.fun;

public interface Proc1<Arg> {
	public void call(Arg a);
}
