/*
 * Abstract per-class logging helper that remembers a class name given at construction; subclasses
 * decide isDBG. log has an empty body. splitAndLog writes text at warning level in pieces of at
 * most SLICE_SIZE characters.
 */
package com.obsaria.poputchik.utils;

import android.util.Log;

public abstract class Debug {
    final String TAG = "electra";
    final String mClassName;
    public static final boolean DEBUG_GLOBAL_ON = false;
    protected abstract boolean isDBG();
    private static final int SLICE_SIZE = 1024;

    public Debug(Object o) {
        mClassName = o.getClass().getSimpleName();
    }

    public Debug(String s) {
        mClassName = s;
    }

    public void log(Object msg) {
    }

    /**
     * Example: 2500 characters give slices of 1024, 1024 and 452. An empty string logs nothing,
     * because the first length is 0.
     */
    private void splitAndLog (String str) {
        int offset = 0;
        int length = 0;
        while (true) {
            int sizeLeft = str.length() - offset;
            length = Math.min(sizeLeft, SLICE_SIZE);
            if (length > 0) {
                Log.w(TAG, str.substring(offset, offset + length));
                offset += length;
            } else
                break;
        }
    }
}
