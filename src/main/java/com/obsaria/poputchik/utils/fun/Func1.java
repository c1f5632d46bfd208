package com.obsaria.poputchik.utils.fun;

// Scala-like function objects
// Scala has no separation between procedures and functions, though
public interface Func1<Arg, Res> {
	/**
	 * One-argument function returning a result, used by FunList callbacks.
	 */
	public Res call(Arg a);
}
