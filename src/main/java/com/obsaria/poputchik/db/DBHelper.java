/*
 * Owns the app's SQLite database file: it names every table and column as constants, creates the
 * user, route, request and car_make tables on first open, and rebuilds them all when the schema
 * version changes. Other classes use the KEY_ constants to read cursors and fill ContentValues, so
 * a column renamed here must match those readers. deleteAllUserDependent and clearUserData let the
 * app wipe account data, the first in the tables and the second in HashDb and shared preferences.
 */
package com.obsaria.poputchik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.utils.HashDb;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * User table columns; _id is the SQLite row key, while user_id holds the server's identifier
     * and is unique.
     */
    public static final String USER_TABLE = "user";
    public static final String KEY_USER_AUTOINCREMENT_ID = "_id";
    public static final String KEY_COMMON_ID = "id";
    public static final String KEY_USER_USER_ID = "user_id";
    public static final String KEY_USER_FIRST_NAME = "first_name";
    public static final String KEY_USER_LAST_NAME = "last_name";
    public static final String KEY_USER_GENDER = "gender";
    public static final String KEY_USER_MOBILE_PHONE = "mobile_phone";
    public static final String KEY_USER_CAR_TYPE = "car_type";
    public static final String KEY_USER_CAR_MODEL = "car_model";
    public static final String KEY_USER_DRIVING_AGE = "driving_age";
    public static final String KEY_USER_ABOUT = "about";
    public static final String KEY_USER_RATE = "rate";
    public static final String KEY_USER_AVATAR = "base64_image";
    public static final String KEY_USER_AVATAR_URL = "avatar_url";
    public static final String KEY_USER_REQUEST_SENT = "request_sent";
    public static final String KEY_USER_CAR_YEAR = "car_year";
    public static final String KEY_USER_BIRTHDAY = "birthday";
    public static final String KEY_USER_CAR_NAME = "car_name";
    public static final String KEY_USER_COMPANIONSHIP = "companionship";
    public static final String KEY_USER_SMS_ACTIVATED = "sms_activated";
    public static final String KEY_USER_STATUS = "status";
    public static final String KEY_USER_REQUEST_ID = "user_request_id";
    public static final String KEY_USER_COMMON_COMPANIONS_COUNT = "common_companions_count";
    public static final String KEY_USER_COMPANIONSHIP_COUNT = "companionship_count";

    /**
     * Route table columns; each of the two spots has a place name, an English name, latitude and
     * longitude, and a departure value stored as int.
     */
    public static final String ROUTE_TABLE = "route";
    public static final String KEY_ROUTE_AUTOINCREMENT_ID = "_id";
    public static final String KEY_ROUTE_ROUTE_ID = "route_id";
    public static final String KEY_ROUTE_COMMENT = "comment";
    public static final String KEY_ROUTE_USER_ID = "user_id";
    public static final String KEY_ROUTE_UPDATED_AT = "updated_at";
    public static final String KEY_ROUTE_NAME = "name";
    public static final String KEY_ROUTE_REGULAR = "regular";
    public static final String KEY_ROUTE_DURATION = "duration";
    public static final String KEY_ROUTE_DATES = "dates";
    public static final String KEY_ROUTE_DATE = "date";
    public static final String KEY_ROUTE_SPOT1_NAME = "spot1_name";
    public static final String KEY_ROUTE_SPOT1_NAME_EN = "spot1_name_en";
    public static final String KEY_ROUTE_SPOT1_LATITUDE = "spot1_latitude";
    public static final String KEY_ROUTE_SPOT1_LONGITUDE = "spot1_longitude";
    public static final String KEY_ROUTE_SPOT1_DEPARTURE = "spot1_departure";
    public static final String KEY_ROUTE_SPOT2_NAME = "spot2_name";
    public static final String KEY_ROUTE_SPOT2_NAME_EN = "spot2_name_en";
    public static final String KEY_ROUTE_SPOT2_LATITUDE = "spot2_latitude";
    public static final String KEY_ROUTE_SPOT2_LONGITUDE = "spot2_longitude";
    public static final String KEY_ROUTE_SPOT2_DEPARTURE = "spot2_departure";
    public static final String KEY_ROUTE_VISIBLE = "visible";
    public static final String KEY_ROUTE_COMMENTS = "comments";
    public static final String KEY_ROUTE_LOCALE = "locale";

    /**
     * Request table columns; from_user_id and to_user_id hold the ids of the two users in a
     * request.
     */
    public static final String REQUEST_TABLE = "request";
    public static final String KEY_REQUEST_AUTOINCREMENT_ID = "_id";
    public static final String KEY_REQUEST_REQUEST_ID = "request_id";
    public static final String KEY_REQUEST_ROUTE_ID = "route_id";
    public static final String KEY_REQUEST_STATUS = "status";
    public static final String KEY_REQUEST_FROM_USER_ID = "from_user_id";
    public static final String KEY_REQUEST_TO_USER_ID = "to_user_id";
    public static final String KEY_REQUEST_COMMENT = "comment";
    public static final String KEY_REQUEST_ROUTE_NAME = "route_name";
    public static final String KEY_REQUEST_UPDATED_AT = "updated_at";

    /**
     * Car make columns; car_make_id holds CarMake.id and name holds its text.
     */
    public static final String CAR_MAKE_TABLE = "car_make";
    public static final String KEY_CAR_MAKE_AUTOINCREMENT_ID = "_id";
    public static final String KEY_CAR_MAKE_ID = "car_make_id";
    public static final String KEY_CAR_MAKE_NAME = "name";

    private static final String DATABASE_NAME = "poputchik.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing database,
     * which rebuilds every table and so discards the cached rows.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Each table pairs an autoincrement _id with a UNIQUE server id, so a second row with the same
     * user_id is rejected or replaces the old one depending on the insert method and conflict
     * algorithm the caller uses.
     */
    private static final String USER_TABLE_CREATE =
        "create table "+ USER_TABLE +" (" +
            KEY_USER_AUTOINCREMENT_ID + " integer primary key autoincrement, " +
            KEY_USER_USER_ID + " long, " +
            KEY_USER_FIRST_NAME + " text, " +
            KEY_USER_LAST_NAME + " text, " +
            KEY_USER_GENDER + " int, " +
            KEY_USER_MOBILE_PHONE + " text, " +
            KEY_USER_CAR_TYPE + " int, " +
            KEY_USER_CAR_MODEL + " text, " +
            KEY_USER_DRIVING_AGE + " int, " +
            KEY_USER_ABOUT + " text, " +
            KEY_USER_RATE + " int, " +
            KEY_USER_AVATAR_URL + " text, " +
            KEY_USER_REQUEST_SENT + " int, " +
            KEY_USER_CAR_YEAR + " int, " +
            KEY_USER_BIRTHDAY + " long, " +
            KEY_USER_CAR_NAME + " text, " +
            KEY_USER_COMPANIONSHIP + " int, " +
            KEY_USER_SMS_ACTIVATED + " int, " +
            KEY_USER_STATUS + " int, " +
            KEY_USER_REQUEST_ID + " int, " +
            KEY_USER_COMPANIONSHIP_COUNT + " int, " +
            KEY_USER_COMMON_COMPANIONS_COUNT + " int, " +
            "UNIQUE (" + KEY_USER_USER_ID + ")" +
        ");";
    /**
     * route_id carries the uniqueness constraint; latitudes and longitudes are double, and the
     * date and update time are long values.
     */
    private static final String ROUTE_TABLE_CREATE =
        "create table "+ ROUTE_TABLE +" (" +
            KEY_ROUTE_AUTOINCREMENT_ID + " integer primary key autoincrement, "+
            KEY_ROUTE_ROUTE_ID + " long, " +
            KEY_ROUTE_COMMENT + " text, " +
            KEY_ROUTE_USER_ID + " long, " +
            KEY_ROUTE_UPDATED_AT + " long, " +
            KEY_ROUTE_NAME + " text, " +
            KEY_ROUTE_REGULAR + " int, " +
            KEY_ROUTE_DURATION + " int, " +
            KEY_ROUTE_DATES + " text, " +
            KEY_ROUTE_DATE + " long, " +
            KEY_ROUTE_SPOT1_NAME + " text, " +
            KEY_ROUTE_SPOT1_LATITUDE + " double, " +
            KEY_ROUTE_SPOT1_LONGITUDE + " double, " +
            KEY_ROUTE_SPOT1_DEPARTURE + " int, " +
            KEY_ROUTE_SPOT2_NAME + " text, " +
            KEY_ROUTE_SPOT2_LATITUDE + " double, " +
            KEY_ROUTE_SPOT2_LONGITUDE + " double, " +
            KEY_ROUTE_SPOT2_DEPARTURE + " int, " +
            KEY_ROUTE_VISIBLE + " int, " +
            KEY_ROUTE_LOCALE + " text, " +
            KEY_ROUTE_SPOT1_NAME_EN + " text, " +
            KEY_ROUTE_SPOT2_NAME_EN + " text, " +

            "UNIQUE (" + KEY_ROUTE_ROUTE_ID + ")" +
            ");";

    /**
     * request_id is unique here; the user and route ids are declared int, unlike the long ids in
     * the user and route tables.
     */
    private static final String REQUEST_TABLE_CREATE =
            "create table "+ REQUEST_TABLE +" (" +
                    KEY_REQUEST_AUTOINCREMENT_ID + " integer primary key autoincrement, "+
                    KEY_REQUEST_REQUEST_ID + " int, " +
                    KEY_REQUEST_ROUTE_ID + " int, " +
                    KEY_REQUEST_STATUS + " text, " +
                    KEY_REQUEST_FROM_USER_ID + " int, " +
                    KEY_REQUEST_TO_USER_ID + " int, " +
                    KEY_REQUEST_COMMENT + " int, " +
                    KEY_REQUEST_ROUTE_NAME + " text, " +
                    KEY_REQUEST_UPDATED_AT + " long, " +
                    "UNIQUE (" + KEY_REQUEST_REQUEST_ID + ")" +
            ");";
    /**
     * car_make_id is unique, so each make is stored at most once.
     */
    private static final String CAR_MAKE_TABLE_CREATE =
            "create table "+ CAR_MAKE_TABLE +" (" +
                    KEY_CAR_MAKE_AUTOINCREMENT_ID + " integer primary key autoincrement, "+
                    KEY_CAR_MAKE_ID + " int, " +
                    KEY_CAR_MAKE_NAME + " text, " +
                    "UNIQUE (" + KEY_CAR_MAKE_ID + ")" +
            ");";

    /**
     * Plain drop table without if exists: execSQL throws SQLException when a table is missing, so
     * dropTables expects all four to exist.
     */
    private static final String USER_TABLE_DROP = String.format("drop table %s;", USER_TABLE);
    private static final String ROUTE_TABLE_DROP = String.format("drop table %s;", ROUTE_TABLE);
    private static final String REQUEST_TABLE_DROP = String.format("drop table %s;", REQUEST_TABLE);
    private static final String CAR_MAKE_TABLE_DROP = String.format("drop table %s;", CAR_MAKE_TABLE);

    /**
     * Kept for onUpgrade, which needs a Context to clear shared preferences and HashDb.
     */
    private final Context mContext;

    public DBHelper(Context context) {
        // Passes a null CursorFactory, so the default cursor is used; the database itself opens
        // lazily on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Drops the four tables in order; if one drop throws, the later drops are not run and a caller
     * such as onUpgrade never reaches onCreate.
     */
    public static void dropTables(SQLiteDatabase db) {
        db.execSQL(USER_TABLE_DROP);
        db.execSQL(ROUTE_TABLE_DROP);
        db.execSQL(REQUEST_TABLE_DROP);
        db.execSQL(CAR_MAKE_TABLE_DROP);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USER_TABLE_CREATE);
        db.execSQL(ROUTE_TABLE_CREATE);
        db.execSQL(REQUEST_TABLE_CREATE);
        db.execSQL(CAR_MAKE_TABLE_CREATE);
    }

    // Recreates all tables; a jump of more than one version also wipes stored user data.
    @Deprecated
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Math.abs makes only the size of the jump matter: 5 to 6 gives 1 and takes the
        // tables-only branch, 3 to 6 gives 3 and takes the diff>1 branch, and 0 matches the empty
        // branch.
        final int diff = Math.abs(newVersion - oldVersion);
        if (diff==0) {
        }
        else if (diff==1) {
            dropTables(db);
            onCreate(db);
        }
        else if (diff>1) {
            dropTables(db);
            onCreate(db);
            // Runs after the tables are rebuilt, so both the local rows and the stored account
            // settings start empty.
            clearUserData(mContext, db);
        }
    }

    public void deleteAllUserDependent() {
        // Opens or creates the database; car_make rows survive this call, and only user, route and
        // request rows are removed.
        final SQLiteDatabase database = getWritableDatabase();
        if (database!=null) {
            // A null where clause makes delete remove every row of the table.
            database.delete(USER_TABLE, null, null);
            database.delete(ROUTE_TABLE, null, null);
            database.delete(REQUEST_TABLE, null, null);
            // Closes the helper's cached database, so code still holding this SQLiteDatabase
            // object must reopen it through the helper.
            database.close();
        }
    }

    public static void clearUserData(Context context, SQLiteDatabase db) {
        // Clears state outside SQLite: removeDef on a new HashDb for the context, then the app's
        // shared preferences through PoputchikApp.
        final HashDb hdb = new HashDb(context);
        hdb.removeDef();
        PoputchikApp.removeSharedPreferences(context);
    }
}
