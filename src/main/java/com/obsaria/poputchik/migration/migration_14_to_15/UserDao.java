/*
 * Provides ORMLite data access for the users table, with each static wrapper fetching the DAO
 * through HelperFactory_1_4_to_1_5. Rows with status 0 are treated as hitchers when selecting and
 * deleting them. The read methods rethrow SQLException as RuntimeException, while the write
 * methods print the stack trace and carry on.
 */
package com.obsaria.poputchik.migration.migration_14_to_15;

import android.content.Context;

import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.utils.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserDao extends BaseDaoImpl<User, Integer> {

    /**
     * Returns the DAO held by the helper, not a new instance on each call.
     */
    public static UserDao getInstance() {
        return HelperFactory_1_4_to_1_5.getHelper().getUserDAO();
    }

    /**
     * Protected, so instances come from the helper through ORMLite rather than from callers.
     */
    protected UserDao(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null when no row has this id. A SQLException is rethrown unchecked.
     */
    public static User queryUserForId(Context context, int userId) {
        Utils.notNullObject(context);
        UserDao userDao = HelperFactory_1_4_to_1_5.getHelper().getUserDAO();
        User user = null;
        try {
            user = userDao.queryForId(userId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return user;
    }

    public static void createOrUpdateUser(User newUser) {
        try {
            HelperFactory_1_4_to_1_5.getHelper().getUserDAO().createOrUpdate(newUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row whose id matches LoginInfoDAO's current user id, and returns null when that
     * user is not stored.
     */
    public static User queryUserCurrent(Context context) {
        int currUserId = LoginInfoDAO.getCurrentUserId();
        User user = queryUserForId(context, currUserId);
        return user;
    }

    /**
     * Selects the rows whose status is 0 (User.STATUS_FRIENDS).
     */
    public static List<User> getHitchers() {
        try {
            UserDao userDao = HelperFactory_1_4_to_1_5.getHelper().getUserDAO();
            QueryBuilder<User, Integer> qb = userDao.queryBuilder();
            qb.where().eq(User.STATUS, 0);
            PreparedQuery<User> pq = qb.prepare();
            return userDao.query(pq);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deletes only the rows with status 0 and leaves rows with every other status in place.
     */
    public static void deleteAllHitchersFromDb() {
        try {
            DeleteBuilder<User, Integer> db = getInstance().deleteBuilder();
            db.where().eq(User.STATUS, 0);
            UserDao userDao = HelperFactory_1_4_to_1_5.getHelper().getUserDAO();
            PreparedDelete<User> p = db.prepare();
            userDao.delete(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one createOrUpdate per user with no transaction around them. The first SQLException
     * ends the loop, and the rows written before it stay in the table.
     */
    public static void bulkInsert(List<User> objects) {
        try {
            for (User user : objects) {
                UserDao.getInstance().createOrUpdate(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the primary key only; no row is loaded.
     */
    public static boolean userExist(int userId) {
        try {
            UserDao userDao = HelperFactory_1_4_to_1_5.getHelper().getUserDAO();
            return userDao.idExists(userId);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
