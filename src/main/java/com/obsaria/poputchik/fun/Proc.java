/*
 * Single-argument action with no result, used by FunList.foreach.
 */
package com.obsaria.poputchik.fun;

public interface Proc<Arg> {
    public void call(Arg arg);
}
