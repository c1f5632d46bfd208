package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.Request_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RequestDAO_16 extends BaseDaoImpl<Request_16, Integer> {

	protected RequestDAO_16(ConnectionSource connectionSource,
			Class<Request_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Deletes the request with the given ID
	 * 
	 * @param id
	 *            id of the request to delete
	 * @return number of requests deleted (0 or 1)
	 */
	public static int deleteRequestById(Integer id) {
		int result;
		RequestDAO_16 dao = HelperFactory.getHelper()
				.getRequestDAO_16();
		try {
			// Returns 0 when no request has this id.
			result = dao.deleteById(id);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}

		return result;
	}
	
	/**
	 * updates or creates the new request based on ID. Before this, also updates the dependencies
	 * @param request
	 * @return {@link com.j256.ormlite.dao.Dao.CreateOrUpdateStatus} - if it was created or just updated
	 */
	public static Dao.CreateOrUpdateStatus createOrUpdateRequest(Request_16 request)
	{
		Dao.CreateOrUpdateStatus status=null;
		try {
			
			// Users and route are saved before the request, so the rows it refers to by id are
			// written first.
			UserDAO_16.createOrUpdateUser(request.getFromUser(), User_16.UserModel.USER_MODEL);
			UserDAO_16.createOrUpdateUser(request.getToUser(), User_16.UserModel.USER_MODEL);
			RouteDAO_16.createOrUpdateRoute(request.getRoute());

			status= HelperFactory.getHelper().getRequestDAO_16().createOrUpdate(request);
			
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		return status;

	}
	
	/**
	 * Loads sender, recipient and route from the stored ids, one level deep. A null request is
	 * ignored.
	 */
	private static void getNestedObjectsForRequest(Request_16 request) {
		if (request != null) {
			request.setFromUser(UserDAO_16.getUserById(request
					.getFromUserId()));
			request.setToUser(UserDAO_16.getUserById(request
					.getToUserId()));
			request.setRoute(RouteDAO_16.getRouteById(request.getRouteId()));
		}
	}
	
	/**
	 * clears entire Requests table.
	 */
	public static void clearTable() {
		RequestDAO_16 dao = HelperFactory.getHelper()
				.getRequestDAO_16();
		try {
			TableUtils.clearTable(dao.getConnectionSource(), Request_16.class);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Deletes the dependencies which are Requests for the given user ID
	 * @param userId the userID for which Requests will be deleted
	 * @param isIncoming - true if the user is the recipient of request (so his ID is stores there); false if the usr is the sender (So his ID is stored in from-user field)
	 */
	public static void deleteRequestsForUserId(int userId, boolean isIncoming)
	{
		RequestDAO_16 dao = HelperFactory.getHelper()
				.getRequestDAO_16();
		try {
			DeleteBuilder<Request_16, Integer> db = dao.deleteBuilder();
			// isIncoming picks the column: to_user_id for received requests, from_user_id for sent
			// ones.
			db.where().eq(isIncoming ? "to_user_id" : "from_user_id", userId);
			db.delete();
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Each request is saved on its own. An exception stops the loop, and the requests already
	 * saved stay written.
	 */
	public static void createOrUpdate(List<Request_16> requests)
	{
		for (Request_16 r : requests)
		{
			createOrUpdateRequest(r);
		}
	}

	/**
	 * Extracts the dependency Requests for the given User with one-step
	 * deep objects inside: for each request all the dependent stuff
	 * is extracted (i.e. request extracts sender as well as routes,
	 * but not its freinds or owners, etc)
	 * 
	 * @param userId
	 *            ID of the user for which saved Requests will be extracted
	 * @param isIncoming - true if the uers is recepient of request; false if his userId is request initiator
     * @return list of all Requests for the given User
	 */
	public static List<Request_16> getRequestsForUserId(int userId,
			boolean isIncoming) {
		List<Request_16> list = null;
		RequestDAO_16 dao = HelperFactory.getHelper()
				.getRequestDAO_16();

		QueryBuilder<Request_16, Integer> qb = dao.queryBuilder();
		// Ascending order, so the oldest request comes first.
		qb.orderBy("created_at", true);
		try {
			qb.where().eq(isIncoming ? "to_user_id" : "from_user_id", userId);
			PreparedQuery<Request_16> pq = qb.prepare();
			list = dao.query(pq);
			
			for (Request_16 rq : list)
			{
				getNestedObjectsForRequest(rq);
			}
			
		} catch (SQLException e) {
			// On an SQL error the error is logged and an empty list is returned instead of null.
			e.printStackTrace();
			list = new ArrayList<Request_16>();
		}

		return list;
	}
	
}
