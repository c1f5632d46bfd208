/*
 * Keeps a single static DatabaseHelper taken from OrmLite's OpenHelperManager: setHelper fills it
 * for a context, getHelper returns it (null before setHelper or after releaseHelper), and
 * releaseHelper hands it back and clears the field.
 */
package com.obsaria.poputchik.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class HelperFactory {
    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }

}
