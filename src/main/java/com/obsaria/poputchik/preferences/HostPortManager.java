/*
 * Single shared instance that answers host and port requests by delegating to
 * HostPortStaticProxy's shared instance.
 */
package com.obsaria.poputchik.preferences;

import android.content.Context;

import com.obsaria.poputchik.utils.Utils;

/**
 * Provides the host and port the app talks to.
 */
public class HostPortManager implements HostPortProxy{
    public static final HostPortManager INSTANCE = new HostPortManager();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private HostPortManager(){}

    @Override
    public Utils.Touple2<String, Integer> getHostAndPort(Context context) {
        return HostPortStaticProxy.INSTANCE.getHostAndPort(context);
    }
}
