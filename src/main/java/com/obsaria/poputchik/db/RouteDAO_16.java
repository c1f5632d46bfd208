package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RouteDAO_16 extends BaseDaoImpl<Route_16, Integer> {

	protected RouteDAO_16(ConnectionSource connectionSource,
			Class<Route_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * gets the Route stored by its ID
	 * 
	 * @param id
	 *            ID of the route
	 * @return Route object associated with the given ID
	 */
	public static Route_16 getRouteById(int id) {
		Route_16 route = null;

		RouteDAO_16 dao = HelperFactory.getHelper()
				.getRouteDAO_16();
		try {
			// Returns null when no row matches, or on a logged SQL error.
			route = dao.queryForId(id);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}

		return route;
	}
	
	/**
	 * A card is the route plus its points, comments and owner.
	 */
	public static Route_16 getRouteCardById(int id) {
		Route_16 route = getRouteById(id);
		if (route!=null){
			getNestedObjectsForRoute(route);
		}
		return route;
	}
	
	/**
	 * One level deep. Comments may be set to null if their query failed.
	 */
	public static void getNestedObjectsForRoute(Route_16 route){
		if (route != null){
			route.setRoutePoints(RoutePointDAO_16.getPointsForRoute(route));
			route.setComments(RouteCommentDAO_16.getCommentsForRoute(route));
			route.setOwner(UserDAO_16.getUserById(route.getOwnerId()));
		}
	}

	/**
	 * The route row is written before its points and comments, which take route.getId(). A null
	 * route does nothing. SQL errors are logged, not thrown.
	 */
	public static void createOrUpdateRoute(Route_16 route) {
		if (route != null) {
			try {
				DatabaseHelper helper = HelperFactory.getHelper();
				helper.getRouteDAO_16().createOrUpdate(route);
				RoutePointDAO_16.createOrUpdatePointsForRoute(route);
				RouteCommentDAO_16.createOrUpdateCommentsForRoute(route);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Gets all the routes which are associated with the given user
	 * @param user {@link User_16} object which is an owner of the routes to get
	 * @return List of Routes whose owner is the given user; the list will be empty if no such routes exists
	 */
	public static List<Route_16> getRoutesForUser(User_16 user) {
		List<Route_16> list = null;
		RouteDAO_16 dao = HelperFactory.getHelper()
				.getRouteDAO_16();
		try {
			QueryBuilder<Route_16, Integer> qb = dao.queryBuilder();
			// Routes marked is_deleted are excluded.
			qb.where()
					.eq("owner_id", user.getId()).and()
					.eq("is_deleted", false);
			list = qb.query();
			for (Route_16 route : list) {
				getNestedObjectsForRoute(route);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<Route_16>();
		}

		return list;
	}

	/**
	 * Hard-deletes every route row owned by the user, then re-saves the routes on the object with
	 * the owner id set. Points and comments of dropped routes are left in their tables.
	 */
	public static void createOrUpdateRoutesForUser(User_16 user) {
		deleteRoutesForUser(user);
		for (Route_16 route : user.getRoutes()) {
			route.setOwnerId(user.getId());
			createOrUpdateRoute(route);
		}
	}

	public static void deleteRoutesForUser(User_16 user) {
		deleteRouteById("owner_id", user.getId());
	}
	
	/**
	 * Removes the route row and its points, but only flags its comments as deleted.
	 */
	public static void deleteRouteById(int routeId){
		deleteRouteById("id", routeId);
		HelperFactory.getHelper().getRoutePointDAO_16().deletePointsForRoute(routeId);
		HelperFactory.getHelper().getRouteCommentDAO_16().deleteCommentsForRoute(routeId);
	}
	
	/**
	 * Deletes all routes whose idField column equals id, for example by owner_id or by id.
	 */
	private static void deleteRouteById(String idField, int id){
		RouteDAO_16 dao = HelperFactory.getHelper()
				.getRouteDAO_16();
		DeleteBuilder<Route_16, Integer> deleteBuilder = dao.deleteBuilder();

		try {
			deleteBuilder.where().eq(idField, id);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
