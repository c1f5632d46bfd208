/*
 * Abstract callback whose run receives a single result of type T.
 */
package com.obsaria.poputchik.utils;

public abstract class DBQuerySuccessCallback<T> {

    public abstract void  run(T result);

}
