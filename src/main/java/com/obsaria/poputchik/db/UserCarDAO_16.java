/*
 * Static helpers for the v16 car table, which links cars to users through the user_id column.
 * Reads return what the query yields, writes replace a user's whole set of cars in one
 * transaction, and deletion works by car id. Each method prints a SQLException and then swallows
 * it, so callers see an empty list or no change instead of an error.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UserCarDAO_16 extends BaseDaoImpl<UserCar_16, Integer> {

    protected UserCarDAO_16(ConnectionSource connectionSource, Class<UserCar_16> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Starts with an empty list so a failed query still returns a non-null result. The user must
     * be non-null because its id is read.
     */
    public static List<UserCar_16> getCarsForUser(User_16 user) {
        List<UserCar_16> cars = new ArrayList<UserCar_16>();
        UserCarDAO_16 userCarDAO = HelperFactory.getHelper().getUserCarDAO_16();
        try {
            cars = userCarDAO.queryForEq("user_id", user.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cars;
    }

    public static void createOrUpdateCarsForUser(final User_16 user) {
        final UserCarDAO_16 userCarDAO = HelperFactory.getHelper().getUserCarDAO_16();
        try {
            // Deleting every stored car of the user before saving the current list removes cars
            // that are no longer in user.getUserCars(). Running both steps in one transaction
            // keeps the user from being left with no cars partway through.
            TransactionManager.callInTransaction(userCarDAO.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<UserCar_16, Integer> deleteBuilder = userCarDAO.deleteBuilder();
                    deleteBuilder.where().eq("user_id", user.getId());
                    userCarDAO.delete(deleteBuilder.prepare());
                    for (UserCar_16 car : user.getUserCars()) {
                        // Setting the user id before saving ties each car to this user, even if it
                        // arrived without that id.
                        car.setUserId(user.getId());
                        userCarDAO.createOrUpdate(car);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // The whole transaction is rolled back on failure, so the previously stored cars remain.
            e.printStackTrace();
        }
    }

    /**
     * Removes one row by primary key. An id that matches no row deletes nothing.
     */
    public static void deleteCarById(int carId) {
        UserCarDAO_16 userCarDAO = HelperFactory.getHelper().getUserCarDAO_16();
        try {
            userCarDAO.deleteById(carId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
