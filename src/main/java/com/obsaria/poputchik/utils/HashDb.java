/*
 * Stores string values in a single SQLite table keyed by a tag and a key, and most convenience
 * methods use DEFAULT_TAG. Objects are stored as JSON written by JacksonShared and read back into
 * a requested class, either under an explicit key or under the class's simple name. Every read or
 * write opens the database and closes it before returning, so an instance holds no open handle
 * between calls. The static helpers create a fresh instance for each call.
 */
package com.obsaria.poputchik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsaria.poputchik.JacksonShared;
import com.fasterxml.jackson.core.JsonProcessingException;

public class HashDb extends SQLiteOpenHelper {
    private final static String DB_NAME = "values.db";
    public final static String TABLE_VALUES = "values_table";
    public static final String C_ID = "_id";
    public static final String C_TAG = "tag";
    public final static String C_KEY = "key";
    public final static String C_VALUE = "value";

    public final static String DEFAULT_TAG = "default_tag";

    /**
     * The table has no unique constraint on tag and key; put keeps each pair unique by deleting
     * before it inserts.
     */
    private static final String SQL_CREATE_TABLE_VALUES =
            "create table " + TABLE_VALUES + " ("
                    + C_ID + " INTEGER PRIMARY KEY, "
                    + C_TAG + " text, "
                    + C_KEY + " text, "
                    + C_VALUE + " text)";

    public HashDb(Context context) {
        // The schema version is the app's versionCode, so each app update triggers onUpgrade,
        // which leaves the table and its rows untouched.
        super(context, DB_NAME, null, VERSION_CODE(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_VALUES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int VERSION_CODE(Context ctx) {
        PackageInfo pinfo = null;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0 );
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns 0 when the package lookup fails, a value that SQLiteOpenHelper rejects because
        // it is below 1.
        return pinfo != null ? pinfo.versionCode : 0;
    }

    /**
     * Puts value into database, replacing any value stored under the same tag and key.
     */
    public void put(String tag, String key, String value) {
        Utils.notNull(tag, key, value);

        SQLiteDatabase db = getWritableDatabase();
        // Deleting first leaves at most one row per tag and key once the insert runs.
        db.delete(TABLE_VALUES, C_TAG + " = ? AND " + C_KEY + " = ?", new String[]{tag, key});
        ContentValues cv = new ContentValues();
        cv.put(C_TAG, tag);
        cv.put(C_KEY, key);
        cv.put(C_VALUE, value);
        db.insert(TABLE_VALUES, null, cv);
        db.close();
    }

    public void put(String key, String value) {
        put(DEFAULT_TAG, key, value);
    }

    public <T> void put(String key, T t) {
        try {
            // A serialization failure is printed and nothing is stored, so any previous value
            // stays in place.
            put(DEFAULT_TAG, key, JacksonShared.getObjectWriter(false).writeValueAsString(t));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public <T> T get(String key, Class<T> t) {
        String json = get(key);
        T result = null;
        try {
            // Any exception while reading, such as one caused by malformed JSON, is printed and
            // null is returned.
            result = JacksonShared.getObjectReader(t).readValue(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public <T> void put(T t) {
        try {
            // The key is the runtime class's simple name, which get(Class) reproduces. Classes
            // that share a simple name across packages overwrite each other.
            put(DEFAULT_TAG, t.getClass().getSimpleName(), JacksonShared.getObjectWriter(false).writeValueAsString(t));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public <T> T get(Class<T> t) {
        String json = get(t.getSimpleName());
        T result = null;
        try {
            result = JacksonShared.getObjectReader(t).readValue(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns value by tag and key, or null if there is none.
     */
    public String get(String tag, String key) {
        Utils.notNull(tag, key);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TABLE_VALUES, null, C_TAG + " = ? AND " + C_KEY + " = ?", new String[]{tag, key},
                null, null, null);
        String result = null;
        // Only the first matching row is read.
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex(C_VALUE));
        }
        c.close();
        db.close();
        return result;
    }

    public String get(String key) {
       return get(DEFAULT_TAG, key);

    }

    public static void put(Context context, String key, String value) {
        new HashDb(context).put(key, value);
    }

    public static String get(Context context, String key) {
        return new HashDb(context).get(key);
    }

    public static void remove(Context context, String key) {
        Utils.notNull(key);
        new HashDb(context).remove(key);
    }

    /**
     * The read and the delete each open the database separately and do not run in one transaction.
     */
    public static String pop(Context context, String key) {
        HashDb hdb = new HashDb(context);
        String result = hdb.get(key);
        hdb.remove(key);
        return result;
    }

    public String getNotNull(String key) {
        String restore = get(DEFAULT_TAG, key);
        // Returns an empty string instead of null when the key is absent.
        return restore == null ? "" : restore;
    }

    public void remove(String tag, String key) {
        Utils.notNull(tag, key);

        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_VALUES, C_TAG + " = ? AND " + C_KEY + " = ?", new String[]{tag, key});
        db.close();
    }

    public void remove(String key) {
        Utils.notNull(key);
        remove(DEFAULT_TAG, key);
    }

    public void removeTag(String tag) {
        Utils.notNull(tag);
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_VALUES, C_TAG + " = ?", new String[]{tag});
        db.close();
    }

    public void removeDef() {
        removeTag(DEFAULT_TAG);
    }

    /**
     * Deletes the rows of every tag, not only those under DEFAULT_TAG.
     */
    public void removeAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_VALUES, null, null);
        db.close();
    }
}
