/*
 * Reads the "host:port" string saved by PreferencesActivity and parses it. It falls back to
 * HostPortStaticProxy's fixed pair when the value is missing, malformed or invalid.
 */
package com.obsaria.poputchik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obsaria.poputchik.utils.Utils;

public class HostPortPreferencesProxy implements HostPortProxy{
    public static final HostPortPreferencesProxy INSTANCE = new HostPortPreferencesProxy();

    @Override
    public Utils.Touple2<String, Integer> getHostAndPort(Context context) {
        SharedPreferences customSharedPreference = context.getSharedPreferences(
                PreferencesActivity.PREF, Context.MODE_PRIVATE);
        String hostFields = customSharedPreference.getString(PreferencesActivity.HOST, "");
        // String.split drops trailing empty parts, so "host:" gives one part and falls back, while
        // ":80" gives two parts and is rejected below with "bad host".
        if(!TextUtils.isEmpty(hostFields) && hostFields.split(PreferencesActivity.SEP).length == 2) {
            String host_port = customSharedPreference.getString(PreferencesActivity.HOST, "");
            String[] hp = host_port.split(PreferencesActivity.SEP);
            try {
                String host = hp[0];
                String port = hp[1];
                //accept host
                if(host == null || host.length() < 1 ){throw new RuntimeException("bad host");}
                if(port == null || port.length() < 1 || (!port.matches("\\d+") )){throw new RuntimeException("bad port");}
                // \d+ accepts any run of digits, so an overlong port such as "99999999999" reaches
                // parseInt, throws NumberFormatException and is caught below.
                return new Utils.Touple2<>(host, Integer.parseInt(port));
            }catch (Exception e){
                // Shows the exception message as a toast before returning the fallback pair.
                Utils.getToast(context, e.getMessage(),
                        1).show();
                return new HostPortStaticProxy().getHostAndPort(context);
            }
        }else {
            return new HostPortStaticProxy().getHostAndPort(context);
        }
    }
}
