/*
 * Static helpers around the one login_info row. Reads fetch the row with id 1 through the helper
 * from HelperFactory.getHelper(). Writes build a whole new LoginInfo and createOrUpdate it, so
 * each write replaces every column at once. SQLExceptions are rethrown as RuntimeException.
 */
package com.obsaria.poputchik.db;

import android.text.TextUtils;

import com.obsaria.poputchik.utils.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LoginInfoDAO extends BaseDaoImpl<LoginInfo, Integer> {

    public LoginInfoDAO(ConnectionSource connectionSource, Class<LoginInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    private static Dao.CreateOrUpdateStatus updateInfo(LoginInfo pair) {
        LoginInfoDAO dao = HelperFactory.getHelper().getLoginInfoDAO();
        try {
            return dao.createOrUpdate(pair);
        } catch(SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void storeInfo(String login, String password, String token, int id, int loginType) {
        // Utils.asssert is given the check that id is not -1, the value isInfoSaved treats as no
        // user.
        Utils.asssert(id != -1);
        LoginInfo newInfo = new LoginInfo(login, password, token, id, loginType);
        updateInfo(newInfo);
    }

    public static void storeInfo(String login, String password, String token, int id) {
        storeInfo(login, password, token, id, LoginInfo.LOGIN_TYPE_NORMAL);
    }

    public static LoginInfo getInfo() {
        LoginInfoDAO dao = HelperFactory.getHelper().getLoginInfoDAO();
        try {
            // Relies on the row that DatabaseHelper.onCreate seeds; if that row were absent,
            // queryForId would return null and the getters below would throw.
            return dao.queryForId(1);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String getToken() {
        return getInfo().getToken();
    }

    public static String getLogin() {
        return getInfo().getLogin();
    }

    public static int getCurrentUserId() {
        return getInfo().getCurentUserId();
    }

    public static int getLoginType() {
        return getInfo().getLoginType();
    }

    public static boolean isInfoSaved() {
        LoginInfo info = getInfo();
        // Example: after dropToken the token is "", so this returns false even though the user id
        // is still set.
        return !TextUtils.isEmpty(info.getToken()) && info.getCurentUserId() != -1;
    }

    public static void dropToken() {
        LoginInfo info = getInfo();
        // Rebuilds the row with an empty token and keeps the login, password, user id and login
        // type.
        updateInfo(new LoginInfo(info.getLogin(), info.getPassword(), "", info.getCurentUserId(), info.getLoginType()));
    }
}
