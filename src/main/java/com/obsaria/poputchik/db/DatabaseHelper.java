package com.obsaria.poputchik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    //Name of the  DATABASE
    private static final String DATABASE_NAME = "popytchik.db";
    //Version of the DataBase
    private static final int DATABASE_VERSION = 29;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private LoginInfoDAO mLoginInfoDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LoginInfo.class);
            // Seeds the single row (id 1, default values) so that LoginInfoDAO.getInfo, which
            // queries id 1, finds a row straight after creation.
            getLoginInfoDAO().createOrUpdate(new LoginInfo());
       } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * Every version change lands here and does nothing. Raising DATABASE_VERSION alone leaves the
     * existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
    }

    /**
     * Builds the DAO lazily and caches it. If construction throws, the return in finally hands
     * back null and the next call tries again.
     */
    public LoginInfoDAO getLoginInfoDAO() {
        try {
            if (mLoginInfoDao == null) {
                mLoginInfoDao = new LoginInfoDAO(getConnectionSource(), LoginInfo.class);
            }
        } catch (Exception ex) {
            ex.getCause();
        } finally {
            return mLoginInfoDao;
        }
    }

}
