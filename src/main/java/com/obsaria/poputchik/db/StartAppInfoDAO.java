/*
 * Reads and writes the single StartAppInfo row through the DAO taken from HelperFactory's helper.
 * Both static methods rethrow a SQLException as an unchecked RuntimeException, so database
 * failures reach the caller.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class StartAppInfoDAO extends BaseDaoImpl<StartAppInfo, Integer> {

    protected StartAppInfoDAO(ConnectionSource connectionSource, Class<StartAppInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Inserts the row if id 1 is missing and otherwise updates it. The returned status tells which
     * case happened.
     */
    public static Dao.CreateOrUpdateStatus createOrUpdateInfo(StartAppInfo data) {
        Dao.CreateOrUpdateStatus status = null;
        StartAppInfoDAO dao = HelperFactory.getHelper().getStartAppInfoDAO();
        try {
            status = dao.createOrUpdate(data);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return status;
    }

    /**
     * ORMLite returns null when no row has id 1, as before the first save, so callers must handle
     * null.
     */
    public static StartAppInfo getInfo() {
        StartAppInfo data = null;
        StartAppInfoDAO dao = HelperFactory.getHelper().getStartAppInfoDAO();

        try {
            data = dao.queryForId(1);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return data;
    }

}
