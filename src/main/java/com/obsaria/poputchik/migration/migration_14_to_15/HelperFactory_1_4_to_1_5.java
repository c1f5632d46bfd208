/*
 * Holds one shared DatabaseHelper_1_4_to_1_5 obtained from ORMLite's OpenHelperManager. getHelper
 * returns null until setHelper has run, and releaseHelper releases the helper and drops the
 * reference.
 */
package com.obsaria.poputchik.migration.migration_14_to_15;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class HelperFactory_1_4_to_1_5 {
    private static DatabaseHelper_1_4_to_1_5 databaseHelper;

    public static DatabaseHelper_1_4_to_1_5 getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper_1_4_to_1_5.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }

}
