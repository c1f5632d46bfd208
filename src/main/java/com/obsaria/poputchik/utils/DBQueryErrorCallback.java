/*
 * Abstract callback with a single no-argument run for subclasses to implement.
 */
package com.obsaria.poputchik.utils;

public abstract class DBQueryErrorCallback {

    public abstract void  run();
}
