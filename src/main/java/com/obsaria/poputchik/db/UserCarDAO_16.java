package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserCarDAO_16 extends BaseDaoImpl<UserCar_16, Integer> {

    protected UserCarDAO_16(ConnectionSource connectionSource, Class<UserCar_16> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Falls back to an empty list if the query fails, so callers cannot tell a failure from a user
     * with no cars.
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

    public static void createOrUpdateCarsForUser(User_16 user) {
        UserCarDAO_16 userCarDAO = HelperFactory.getHelper().getUserCarDAO_16();
        try {
            // Every stored car of this user is deleted first, so cars missing from getUserCars()
            // are removed rather than left behind.
            DeleteBuilder<UserCar_16, Integer> deleteBuilder = userCarDAO.deleteBuilder();
            deleteBuilder.where().eq("user_id", user.getId());
            userCarDAO.delete(deleteBuilder.prepare());
            for (UserCar_16 car : user.getUserCars()) {
                // Links each car to this user before saving.
                car.setUserId(user.getId());
                userCarDAO.createOrUpdate(car);
            }
        } catch (SQLException e) {
            // Nothing is undone on failure. Cars already deleted stay deleted, and the remaining
            // cars are not written.
            e.printStackTrace();
        }
    }

    public static void deleteCarById(int carId) {
        UserCarDAO_16 userCarDAO = HelperFactory.getHelper().getUserCarDAO_16();
        try {
            // An unknown id deletes nothing and raises no error.
            userCarDAO.deleteById(carId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
