/*
 * Source of the server host and port pair for a given context.
 */
package com.obsaria.poputchik.preferences;

import android.content.Context;

import com.obsaria.poputchik.utils.Utils;

public interface HostPortProxy {
    public Utils.Touple2<String, Integer> getHostAndPort(Context context);
}
