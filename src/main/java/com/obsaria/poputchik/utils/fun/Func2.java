package com.obsaria.poputchik.utils.fun;

// Scala-like function object
public interface Func2<ArgA, ArgB, Res> {
	/**
	 * Two-argument function; argument order depends on each FunList method.
	 */
	Res call(ArgA a, ArgB b); 
}
