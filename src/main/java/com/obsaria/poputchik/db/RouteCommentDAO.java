/*
 * ORMLite DAO for RouteComment, keyed by the integer comment id, that reads a route's comments and
 * replaces them with a new set by filtering on the route_id column.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RouteCommentDAO extends BaseDaoImpl<RouteComment, Integer> {

	protected RouteCommentDAO(ConnectionSource connectionSource, Class<RouteComment> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<RouteComment> getCommentsForRoute(int routeId) throws SQLException {
		return queryForEq(RouteComment.KEY_ROUTE_ID, routeId);
	}

	/**
	 * Deletes every stored comment for routeId, then createOrUpdates each new one, so comments
	 * missing from newComments disappear locally. A null list simply leaves the route with no
	 * comments, and an item with another route id is stored under that route.
	 */
	public void updateCommentsForRoute(int routeId, List<RouteComment> newComments) throws SQLException {
		DeleteBuilder<RouteComment, Integer> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq(RouteComment.KEY_ROUTE_ID, routeId);
		delete(deleteBuilder.prepare());

		if (newComments != null) {
			for (RouteComment newComment : newComments) {
				createOrUpdate(newComment);
			}
		}
	}

}
