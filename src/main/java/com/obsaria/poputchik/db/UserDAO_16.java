/*
 * Loads and saves v16 users, with or without their nested collections. Reads go through
 * getUserById, and the profile variants then fill cars, routes, phone confirmations and likes from
 * their own DAOs. Saves dispatch on User_16.UserModel: the user and companion models store the
 * user row and its cars, while the profile model also stores routes, phone confirmations and
 * likes. SQLExceptions are printed and swallowed, so a failed read returns null and a failed write
 * stops where it failed.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserDAO_16 extends BaseDaoImpl<User_16, Integer> {

    protected UserDAO_16(ConnectionSource connectionSource, Class<User_16> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public static User_16 getUserById(int userId) {
        User_16 user = null;
        try {
            user = HelperFactory.getHelper().getUserDAO_16().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns null without loading anything if no user is found.
     */
    public static User_16 getUserProfileById(int userId) {
        User_16 user = getUserById(userId);
        if (user != null) {
            getNestedObjectsForUser(user);
        }
        return user;
    }

    /**
     * Each setter replaces a list on the user with what the matching DAO returns for the user's
     * id. UserCarDAO_16 gives an empty list if its query fails.
     */
    private static void getNestedObjectsForUser(User_16 user) {
        if (user != null) {
            user.setUserCars(UserCarDAO_16.getCarsForUser(user));
            user.setRoutes(RouteDAO_16.getRoutesForUser(user));
            user.setPhoneConfirmations(PhoneConfirmationDAO_16.getPhoneConfirmationsForUser(user));
            user.setLikes(LikeDAO_16.getLikesForUser(user));
        }
    }

    /**
     * A null user is ignored. A null userModel makes the switch throw NullPointerException, which
     * this catch does not handle.
     */
    public static void createOrUpdateUser(User_16 user, User_16.UserModel userModel) {
        if (user != null) {
            try {
                switch (userModel) {
                    case USER_MODEL:
                        createOrUpdateUserModel(user);
                        break;
                    case COMPANION_MODEL:
                        createOrUpdateCompanionModel(user);
                        break;
                    case PROFILE_MODEL:
                        createOrUpdateProfileModel(user);
                        break;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the user row first and then its cars. If saving the row throws, the cars are not
     * touched.
     */
    private static void createOrUpdateUserModel(User_16 user) throws SQLException {
        DatabaseHelper helper = HelperFactory.getHelper();
        UserDAO_16 userDAO = helper.getUserDAO_16();
        userDAO.createOrUpdate(user);
        UserCarDAO_16.createOrUpdateCarsForUser(user);
    }

    /**
     * Stores the same parts as the user model: the user row and its cars.
     */
    private static void createOrUpdateCompanionModel(User_16 user) throws SQLException {
        DatabaseHelper helper = HelperFactory.getHelper();
        UserDAO_16 userDAO = helper.getUserDAO_16();
        userDAO.createOrUpdate(user);
        UserCarDAO_16.createOrUpdateCarsForUser(user);
    }

    /**
     * The user row is saved first, then cars, routes, phone confirmations and likes. No single
     * transaction covers all of them, so a failure partway leaves the earlier parts stored.
     */
    private static void createOrUpdateProfileModel(User_16 user) throws SQLException {
        DatabaseHelper helper = HelperFactory.getHelper();
        UserDAO_16 userDAO = helper.getUserDAO_16();
        userDAO.createOrUpdate(user);
        UserCarDAO_16.createOrUpdateCarsForUser(user);
        RouteDAO_16.createOrUpdateRoutesForUser(user);
        PhoneConfirmationDAO_16.createOrUpdatePhoneConfirmationsForUser(user);
        LikeDAO_16.createOrUpdateLikesForUser(user);
    }

    /**
     * Uses the id that LoginInfoDAO reports and returns null when no user row has it.
     */
    public static User_16 getCurrentUser() {
        int userId = LoginInfoDAO.getCurrentUserId();
        return getUserById(userId);
    }

    public static User_16 getCurrentUserProfile() {
        User_16 user = getCurrentUser();
        if (user != null) {
            getNestedObjectsForUser(user);
        }
        return user;
    }

    /**
     * Users are saved one by one, so one failure does not undo the others. createOrUpdateUser
     * already catches SQLException, so this catch only sees other exceptions, such as a null list
     * or a null userModel, and these end the loop early.
     */
    public static void bulkInsert(List<User_16> usersList, User_16.UserModel userModel) {
        try {
            for (User_16 user : usersList) {
                createOrUpdateUser(user, userModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
