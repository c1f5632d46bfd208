package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Comments are soft-deleted: is_deleted is set to true and the row is kept.
 */
public class RouteCommentDAO_16 extends BaseDaoImpl<RouteComment_16, Integer> {

	protected RouteCommentDAO_16(ConnectionSource connectionSource,
			Class<RouteComment_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}


	/**
	 * gets the RouteComment stored by its ID
	 * 
	 * @param id
	 *            ID of the comment
	 * @return One-step depth RouteComment object
	 */
	public static RouteComment_16 getRouteCommentById(int id) {
		RouteComment_16 comment = null;

		RouteCommentDAO_16 dao = HelperFactory.getHelper()
				.getRouteCommentDAO_16();

		try {
			// No is_deleted filter here, so a soft-deleted comment is still returned. If no row
			// matches, the result is null and the author lookup is skipped.
			comment = dao.queryForId(id);
			getNestedObjectsForRouteComment(comment);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}

		return comment;
	}

	public static void getNestedObjectsForRouteComment(RouteComment_16 comment) {
		if (comment != null) {
			comment.setAuthor(UserDAO_16.getUserById(comment.getAuthorId()));
		}
	}

	/**
	 * Gets all the comments related to the given route
	 * 
	 * @param route
	 *            route object for which comments are found out
	 * @return list of comments for the given route
	 */
	public static List<RouteComment_16> getCommentsForRoute(Route_16 route) {
		List<RouteComment_16> list = null;

		RouteCommentDAO_16 dao = HelperFactory.getHelper()
				.getRouteCommentDAO_16();
		try {
			QueryBuilder<RouteComment_16, Integer> qb = dao.queryBuilder();
			// Only comments not marked deleted are returned.
			qb.where().eq("route_id", route.getId())
					.and().eq("is_deleted", false);
			list = qb.query();
			for(RouteComment_16 comment : list){
				getNestedObjectsForRouteComment(comment);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Unlike the route and point helpers, this returns null on error, so callers must
			// handle null.
			list = null;
		}
		return list;

	}

	/**
	 * Marks every stored comment of the route deleted, then writes the route's comments back. A
	 * rewritten comment is visible again only if its own is_deleted value is false. Errors are
	 * only logged.
	 */
	public static void createOrUpdateCommentsForRoute(Route_16 route) {
		RouteCommentDAO_16 dao = HelperFactory.getHelper()
				.getRouteCommentDAO_16();

		try {
			UpdateBuilder<RouteComment_16, Integer> ub = dao.updateBuilder();
			ub.where().eq("route_id", route.getId());
			ub.updateColumnValue("is_deleted", true);
			dao.update(ub.prepare());
			for (RouteComment_16 comment : route.getComments()) {
					dao.createOrUpdate(comment);
					// Each comment's author is saved after the comment itself.
					UserDAO_16.createOrUpdateUser(comment.getAuthor(), User_16.UserModel.USER_MODEL);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all the comments for the given route id
	 * @param routeId
	 */
	public void deleteCommentsForRoute(int routeId)
	{
		// Works through the helper's DAO instance, not this one.
		RouteCommentDAO_16 dao = HelperFactory.getHelper()
				.getRouteCommentDAO_16();
		try {
			UpdateBuilder<RouteComment_16, Integer> ub = dao.updateBuilder();
			ub.where().eq("route_id", routeId);
			ub.updateColumnValue("is_deleted", true);
			dao.update(ub.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the comment with the given ID
	 * @param id id of the comment to delete
	 * @return number of comments deleted (0 or 1)
	 */
	@Override
	public int deleteById(Integer id) throws SQLException{
		try {
			UpdateBuilder<RouteComment_16, Integer> ub = this.updateBuilder();
			ub.where().eq("id", id);
			ub.updateColumnValue("is_deleted", true);
			return this.update(ub.prepare());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
