/*
 * Single-argument function, used as FunList's mapper and predicate callback.
 */
package com.obsaria.poputchik.fun;

public interface Func1<Arg, Res> {
    public Res call(Arg arg);
}
