/*
 * Copies the logged-in user out of legacy storage exactly once, guarded by a flag in shared
 * preferences. migrate reads the user id and credentials from preferences. When all four are
 * present, it loads that user's row from the legacy SQLite table through DBHelper, writes it with
 * UserDao while HelperFactory_1_4_to_1_5 holds a helper, and stores the credentials with
 * LoginInfoDAO. Whether or not anything was copied, the old keys and every legacy user row are
 * then deleted and the flag is set, so later needMigration calls return false.
 */
package com.obsaria.poputchik.migration.migration_14_to_15;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.migration.IMigration;
import com.obsaria.poputchik.utils.Utils;

import java.util.Locale;

/**
 * Migrating user login info from SharedPreferences
 * to the new database table by calling special LoginInfoDAO method.
 * Also migrating user with specific id from legacy user table
 * to the new user table by calling special UserDao method.
 */

public class Migration_1_4_to_1_5 implements IMigration {

    private static final String POPUTCHIK_PREFS = "PoputchikPrefs";
    /**
     * The flag is written as true at the end of migrate; while it is absent it reads as false,
     * which is what makes needMigration report work to do.
     */
    private static final String PREF_HAS_MIGRATION_PASSED = "HAS_MIGRATION_PASSED";

    /**
     * These four keys hold the legacy login state; migrate removes all of them whether or not
     * their values were usable.
     */
    private static final String PREF_CURRENT_USER_ID = "PREF_CURRENT_USER_ID";
    private static final String PREF_LOGIN = "PREF_LOGIN";
    private static final String PREF_PASSWORD = "PREF_PASSWORD";
    private static final String PREF_TOKEN = "PREF_TOKEN";

    @Override
    public boolean needMigration(Context context) {
        Utils.notNullObject(context);
        boolean hasMigrationPassed = context.getSharedPreferences(POPUTCHIK_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_HAS_MIGRATION_PASSED, false);
        return !hasMigrationPassed;
    }

    @Override
    public void migrate(Context context) {
        Utils.notNullObject(context);

        // Checking the flag again means a direct call to migrate after a finished run does
        // nothing.
        if (needMigration(context)) {
            SharedPreferences prefs = context.getSharedPreferences(POPUTCHIK_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Missing values come back as -1 or as an empty string. If any one of them is missing,
            // for example an empty token, neither the user nor the credentials are copied.
            int userId = prefs.getInt(PREF_CURRENT_USER_ID, -1);
            String login = prefs.getString(PREF_LOGIN, "");
            String password = prefs.getString(PREF_PASSWORD, "");
            String token = prefs.getString(PREF_TOKEN, "");
            boolean dataIsOk = (userId != -1)
                    && !TextUtils.isEmpty(login)
                    && !TextUtils.isEmpty(password)
                    && !TextUtils.isEmpty(token);
            if (dataIsOk) {
                // Returns null when no legacy row has this user id, and in that case the
                // credentials are not stored either.
                User user = DBHelper.getLegacyUser(context, userId);
                if (user != null) {
                    // The static createOrUpdateUser call sits between setHelper and releaseHelper,
                    // the only window in which HelperFactory_1_4_to_1_5 holds a helper.
                    HelperFactory_1_4_to_1_5.setHelper(context);
                    UserDao.createOrUpdateUser(user);
                    HelperFactory_1_4_to_1_5.releaseHelper();

                    LoginInfoDAO.storeInfo(login, password, token, userId);
                }
            }

            // The old keys are removed and committed before the legacy rows are deleted. If that
            // deletion throws, the flag stays false, and the next run finds these keys gone, so it
            // skips the copy and only repeats the cleanup.
            editor.remove(PREF_CURRENT_USER_ID);
            editor.remove(PREF_LOGIN);
            editor.remove(PREF_PASSWORD);
            editor.remove(PREF_TOKEN);
            editor.commit();

            DBHelper.deleteAllLegacyUsers(context);

            editor.putBoolean(PREF_HAS_MIGRATION_PASSED, true);
            editor.commit();
        }
    }

    /**
     * Legacy table implementation
     */
    public static class DBHelper extends SQLiteOpenHelper {

        /**
         * Name and version of the legacy SQLite database; DBHelper opens it only to read one user
         * and to empty the user table.
         */
        private static final String DATABASE_NAME = "poputchik.db";
        private static final int DATABASE_VERSION = 6;

        public static final String KEY_COMMON_ID = "id";

        public static final String USER_TABLE = "user";
        public static final String KEY_USER_AUTOINCREMENT_ID = "_id";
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
        public static final String KEY_USER_REQUEST_SENT = "request_sent";
        public static final String KEY_USER_AVATAR = "base64_image";
        public static final String KEY_USER_AVATAR_URL = "avatar_url";
        public static final String KEY_USER_CAR_YEAR = "car_year";
        public static final String KEY_USER_BIRTHDAY = "birthday";
        public static final String KEY_USER_CAR_NAME = "car_name";
        public static final String KEY_USER_COMPANIONSHIP = "companionship";
        public static final String KEY_USER_SMS_ACTIVATED = "sms_activated";
        public static final String KEY_USER_STATUS = "status";
        public static final String KEY_USER_REQUEST_ID = "user_request_id";
        public static final String KEY_USER_COMPANIONSHIP_COUNT = "companionship_count";
        public static final String KEY_USER_COMMON_COMPANIONS_COUNT = "common_companions_count";

        /**
         * Legacy schema: an autoincrement row key plus one column per user field, with user_id
         * unique so a lookup by it matches at most one row. onCreate runs this only when the
         * legacy database does not exist yet, which leaves an empty table.
         */
        private static final String USER_TABLE_CREATE = "create table "
                + USER_TABLE + " ("
                + KEY_USER_AUTOINCREMENT_ID + " integer primary key autoincrement, "
                + KEY_USER_USER_ID + " long, "
                + KEY_USER_FIRST_NAME + " text, "
                + KEY_USER_LAST_NAME + " text, "
                + KEY_USER_GENDER + " int, "
                + KEY_USER_MOBILE_PHONE + " text, "
                + KEY_USER_CAR_TYPE + " int, "
                + KEY_USER_CAR_MODEL + " text, "
                + KEY_USER_DRIVING_AGE + " int, "
                + KEY_USER_ABOUT + " text, "
                + KEY_USER_RATE + " int, "
                + KEY_USER_AVATAR_URL + " text, "
                + KEY_USER_REQUEST_SENT + " int, "
                + KEY_USER_CAR_YEAR + " int, "
                + KEY_USER_BIRTHDAY + " long, "
                + KEY_USER_CAR_NAME + " text, "
                + KEY_USER_COMPANIONSHIP + " int, "
                + KEY_USER_SMS_ACTIVATED + " int, "
                + KEY_USER_STATUS + " int, "
                + KEY_USER_REQUEST_ID + " int, "
                + KEY_USER_COMPANIONSHIP_COUNT + " int, "
                + KEY_USER_COMMON_COMPANIONS_COUNT + " int, "
                + "UNIQUE"
                + " ("
                + KEY_USER_USER_ID
                + ")"
                + ");";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(USER_TABLE_CREATE);
        }

        @Override
        @Deprecated
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }

        public static User getLegacyUser(Context context, int userId) {
            Utils.notNullObject(context);

            // The integer id is formatted straight into the SQL with Locale.US so the digits stay
            // ASCII; for example, userId 42 gives select * from user where user_id=42.
            SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
            String query = String.format(Locale.US, "select * from %s where %s=%d", USER_TABLE, KEY_USER_USER_ID, userId);
            Cursor cursor = db.rawQuery(query, null);

            User user = null;
            // Only the first row is bound; the unique user_id column rules out a second one.
            if (db != null && cursor != null && cursor.moveToFirst()) {
                user = bindUserByCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();

            return user;
        }

        /**
         * A null where clause removes every row but keeps the table. The method is private, but
         * the enclosing class's migrate can still call it.
         */
        private static void deleteAllLegacyUsers(Context context) {
            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            db.delete(USER_TABLE, null, null);
            db.close();
        }

        /**
         * Copies each legacy column into the matching User setter. Integer flags count as true
         * only when stored as 1, so 0, a missing column or any other number gives false.
         */
        private static User bindUserByCursor(Cursor c) {
            User user = new User();

            user.setId(getI(c, KEY_USER_USER_ID));
            user.setFirstName(getS(c, KEY_USER_FIRST_NAME));
            user.setLastName(getS(c, KEY_USER_LAST_NAME));
            user.setGender(getI(c, KEY_USER_GENDER));
            user.setMobilePhone(getS(c, KEY_USER_MOBILE_PHONE));
            user.setCarType(getI(c, KEY_USER_CAR_TYPE));
            user.setCarModel(getS(c, KEY_USER_CAR_MODEL));
            user.setDrivingAge(getI(c, KEY_USER_DRIVING_AGE));
            user.setAbout(getS(c, KEY_USER_ABOUT));
            user.setRate(getI(c, KEY_USER_RATE));
            user.setAvatarUrl(getS(c, KEY_USER_AVATAR_URL));
            user.setRequestSent(getI(c, KEY_USER_REQUEST_SENT) == 1);

            user.setCarYear(getI(c, KEY_USER_CAR_YEAR));
            user.setBirthday(getL(c, KEY_USER_BIRTHDAY));
            user.setCarName(getS(c, KEY_USER_CAR_NAME));
            user.setCompanionship(getI(c, KEY_USER_COMPANIONSHIP) == 1);
            user.setSmsActivated(getI(c, KEY_USER_SMS_ACTIVATED) == 1);
            user.setStatus(getI(c, KEY_USER_STATUS));
            user.setRequestId(getI(c, KEY_USER_REQUEST_ID));
            user.setCompanionshipCount(getI(c, KEY_USER_COMPANIONSHIP_COUNT));
            user.setCommonCompanionsCount(getI(c, KEY_USER_COMMON_COMPANIONS_COUNT));

            return user;
        }

        /**
         * The column readers share one rule: a missing column or a read error yields a default,
         * here 0, so one bad column never stops the row from being bound.
         */
        private static int getI(Cursor cursor, String col) {
            int i = 0;
            try {
                i = cursor.getInt(cursor.getColumnIndexOrThrow(col));
            } catch (Exception ignored) {
            }
            return i;
        }

        /**
         * Falls back to an empty string when the column is missing; a SQL NULL value still comes
         * back from getString as null.
         */
        private static String getS(Cursor cursor, String col) {
            String s = "";
            try {
                s = cursor.getString(cursor.getColumnIndexOrThrow(col));
            } catch (Exception ignored) {
            }
            return s;
        }

        /**
         * Same fallback as getI, with 0L; it is used for the birthday column, which is stored as a
         * long.
         */
        private static long getL(Cursor cursor, String col) {
            long l = 0;
            try {
                l = cursor.getLong(cursor.getColumnIndexOrThrow(col));
            } catch (Exception ignored) {
            }
            return l;
        }

    }

}
