/*
 * ORMLite open helper for the database that the 1.4 to 1.5 migration writes the user into. On
 * first open it creates only the User table, and it does nothing on upgrade. It hands out a single
 * cached UserDao until close clears it, so the next getUserDAO after close builds a fresh DAO.
 */
package com.obsaria.poputchik.migration.migration_14_to_15;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsaria.poputchik.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper_1_4_to_1_5 extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "popytchik.db";
    private static final int DATABASE_VERSION = 7;

    private UserDao mUserDAO_15 = null;


    public DatabaseHelper_1_4_to_1_5(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // The failure is rethrown unchecked because the overridden onCreate cannot declare
            // SQLException.
            TableUtils.createTable(connectionSource, User.class);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int i, int i2) {
    }

    /**
     * Deletes every row of the User table but keeps the table itself; SQL errors are rethrown
     * unchecked.
     */
    public void clearTables() {
        try {
            ConnectionSource connectionSource = getConnectionSource();
            TableUtils.clearTable(connectionSource, User.class);
        } catch (java.sql.SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The DAO is created once and cached. If creating it throws, the exception is rethrown wrapped
     * in a RuntimeException.
     */
    public UserDao getUserDAO() {
        try {
            if (mUserDAO_15 == null) {
                mUserDAO_15 = new UserDao(getConnectionSource(), User.class);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return mUserDAO_15;
    }

    @Override
    public void close() {
        super.close();
        // Dropping the cached DAO means a later getUserDAO builds a new one instead of reusing one
        // bound to the closed connection source.
        mUserDAO_15 = null;
    }
}
