/*
 * ORMLite DAO for likes, using the same soft deletion as feedback: rows get is_deleted set to true
 * and reads skip them. Saving a user's likes first marks all of that user's likes deleted, then
 * writes each current like and its author through UserDAO_16. SQLException is printed rather than
 * thrown.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.Like_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LikeDAO_16 extends BaseDaoImpl<Like_16, Integer>{

	protected LikeDAO_16(ConnectionSource connectionSource,
			Class<Like_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public static List<Like_16> getLikesForUser(User_16 user) {
		return getLikesForUserId(user.getId());
	}
	
	public static List<Like_16> getLikesForUserId(int userId) {
		
		LikeDAO_16 dao = HelperFactory.getHelper().getLikeDAO_16();
		// Stays null if the query fails; an empty list means the query succeeded and found no
		// likes.
		List<Like_16> list = null;
		
		try {
			QueryBuilder<Like_16, Integer> qb = dao.queryBuilder();
			// Returns only the user's rows that aren't marked deleted.
			qb.where().eq("user_id", userId).and().eq(BaseEntity.IS_DELETED, false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static void createOrUpdateLikesForUser(User_16 user) {
		
		LikeDAO_16 ldao = HelperFactory.getHelper().getLikeDAO_16();
		
		try {
			// Runs before the writes, so likes no longer in the user's list stay marked deleted.
			deleteLikesForUser(user.getId());
			
			for (Like_16 like : user.getLikes()) {
				ldao.createOrUpdate(like);
				// Each author is saved with the USER_MODEL model.
				UserDAO_16.createOrUpdateUser(like.getAuthor(), User_16.UserModel.USER_MODEL);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	public static void deleteLikesForUser(int userId) {
		
		LikeDAO_16 dao = HelperFactory.getHelper().getLikeDAO_16();
		
		try {
			UpdateBuilder<Like_16, Integer> ub = dao.updateBuilder();
			// Marks every like of the user; an unknown user id changes nothing.
			ub.where().eq("user_id", userId);
			ub.updateColumnValue(BaseEntity.IS_DELETED, true);
			dao.update(ub.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
