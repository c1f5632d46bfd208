package com.obsaria.poputchik.preferences;

import android.content.Context;

import com.obsaria.poputchik.utils.Utils;

/**
 * Has hard-coded hosts and ports for PROD and DEV environments; always answers with PROD.
 */
public class HostPortStaticProxy implements HostPortProxy{
    public static final String PROD_API = "prod.api.example";
    public static final int PROD_PORT = 80;
    public static final String DEV_API = "dev.api.example";
    public static final int DEV_PORT = 80;
    public static final HostPortStaticProxy INSTANCE = new  HostPortStaticProxy();

    @Override
    public Utils.Touple2<String, Integer> getHostAndPort(Context context){
        return new Utils.Touple2<String, Integer>(PROD_API, PROD_PORT);
    }
}
