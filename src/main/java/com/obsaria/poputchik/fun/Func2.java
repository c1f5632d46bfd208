/*
 * Two-argument function, used by FunList's indexed map and foldLeft.
 */
package com.obsaria.poputchik.fun;

public interface Func2<ArgA, ArgB, Res> {
    public Res call(ArgA a, ArgB b);
}
