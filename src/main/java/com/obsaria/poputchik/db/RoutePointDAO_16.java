/*
 * Stores the points of a route in rows linked by route_id. RouteDAO_16 calls getPointsForRoute
 * when filling in a route, createOrUpdatePointsForRoute after saving one, and deletePointsForRoute
 * when deleting by id. Saving deletes every existing point of the route and then writes the
 * route's current points, so the table matches the in-memory list. SQL failures are printed, not
 * thrown.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoutePointDAO_16 extends BaseDaoImpl<RoutePoint_16, Integer> {

	protected RoutePointDAO_16(ConnectionSource connectionSource,
			Class<RoutePoint_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public static List<RoutePoint_16> getPointsForRoute(Route_16 route) {
		List<RoutePoint_16> list;

		RoutePointDAO_16 dao = HelperFactory.getHelper().getRoutePointDAO_16();
		try {
            list = dao.queryForEq("route_id", route.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed query yields an empty list rather than null.
			list = new ArrayList<RoutePoint_16>();
		}
		
		return list;
	}

	public static void createOrUpdatePointsForRoute(Route_16 route) {
		RoutePointDAO_16 dao = HelperFactory.getHelper().getRoutePointDAO_16();
		try {
            DeleteBuilder<RoutePoint_16, Integer> db = dao.deleteBuilder();
            db.where().eq("route_id", route.getId());
            dao.delete(db.prepare());
            for (RoutePoint_16 point : route.getRoutePoints()) {
                // Sets the link column from the route so that the route_id lookups above find this
                // point.
                point.setRouteId(route.getId());
                dao.createOrUpdate(point);
            }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deletePointsForRoute(int routeId)
    {
        RoutePointDAO_16 dao = HelperFactory.getHelper().getRoutePointDAO_16();
        DeleteBuilder<RoutePoint_16, Integer> db = dao.deleteBuilder();

        try {
        db.where().eq("route_id", routeId);
        dao.delete(db.prepare());
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

}
