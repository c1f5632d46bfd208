/*
 * Preference screen that checks the "hostport" text entry against the "host:port" form. A valid
 * entry is saved under HOST in the "pref" file, which HostPortPreferencesProxy reads; an invalid
 * one is refused with a toast.
 */
package com.obsaria.poputchik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

public class PreferencesActivity extends PreferenceActivity {

    public static final String PREF = "pref";
    public static final String HOST = "host";
    /**
     * Separator shared with HostPortPreferencesProxy; both sides split on it and expect exactly
     * two parts.
     */
    public static final String SEP = ":";
    Debug d = new Debug(this){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        EditTextPreference etp = (EditTextPreference) findPreference("hostport");
        etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                d.log(newValue);
                String s = newValue.toString();
                // Accepts only two non-empty parts with an all-digit port: "myhost:8080" passes,
                // while "host", "host:" and "host:80a" are refused.
                if(TextUtils.isEmpty(s)  || (s.split(SEP).length != 2)  || (s.split(SEP)[0] == null) ||(s.split(SEP)[0].length()<= 0)
                        || (s.split(SEP)[1] == null) || (s.split(SEP)[1].length() <= 0) || !(s.split(SEP)[1].matches("\\d+") )){
                    Utils.getToast(PreferencesActivity.this, "!!!BAD "+"ARS!!!",
                            1).show();
                    // Returning false rejects the change, so the preference keeps its old value.
                    return false;
                }
                SharedPreferences customSharedPreference = getSharedPreferences(
                        PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = customSharedPreference.edit();
                editor.putString(HOST, s);
                // commit writes the value before returning; true then lets the preference take the
                // new value.
                editor.commit();
                return true;
            }
        });
    }
}
