/*
 * ORMLite DAO for user feedback with soft deletion: rows get is_deleted set to true instead of
 * being removed, and reads skip them. Saving a user's feedback first marks all of that user's rows
 * deleted, then writes each current feedback and its author through UserDAO_16. SQLException is
 * printed rather than thrown.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.Feedback_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FeedbackDAO_16 extends BaseDaoImpl<Feedback_16, Integer> {

	protected FeedbackDAO_16(ConnectionSource connectionSource,
			Class<Feedback_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public static List<Feedback_16> getFeedbacksForUser(User_16 user) {
		// user must not be null, since its id is read.
		return getFeedbacksForUserId(user.getId());
	}
	
	public static List<Feedback_16> getFeedbacksForUserId(int userId) {
		
		FeedbackDAO_16 dao = HelperFactory.getHelper().getFeedbackDAO_16();
		// Stays null if the query fails; an empty list means the query succeeded and found no
		// feedback.
		List<Feedback_16> list = null;
		
		try {
			QueryBuilder<Feedback_16, Integer> qb = dao.queryBuilder();
			// Returns only the user's rows that aren't marked deleted.
			qb.where().eq("user_id", userId).and().eq(BaseEntity.IS_DELETED, false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static void createOrUpdateFeedbacksForUser(User_16 user) {
		
		FeedbackDAO_16 dao = HelperFactory.getHelper().getFeedbackDAO_16();
		
		try {
			// Runs before the writes, so feedback no longer in the user's list stays marked
			// deleted.
			deleteFeedbacksForUser(user.getId());
			
			for (Feedback_16 feedback : user.getFeedbacks()) {
				dao.createOrUpdate(feedback);
				// Each author is saved with the USER_MODEL model.
				UserDAO_16.createOrUpdateUser(feedback.getAuthor(), User_16.UserModel.USER_MODEL);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteFeedbacksForUser(int userId) {
		
		FeedbackDAO_16 dao = HelperFactory.getHelper().getFeedbackDAO_16();
		
		try {
			UpdateBuilder<Feedback_16, Integer> ub = dao.updateBuilder();
			// Marks every row of the user, including rows that are already marked.
			ub.where().eq("user_id", userId);
			ub.updateColumnValue(BaseEntity.IS_DELETED, true);
			dao.update(ub.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteFeedbacksById(int feedbackId) {
			
			FeedbackDAO_16 dao = HelperFactory.getHelper().getFeedbackDAO_16();
			
			try {
				UpdateBuilder<Feedback_16, Integer> ub = dao.updateBuilder();
				// Marks only the row with this id; an unknown id changes nothing.
				ub.where().eq("id", feedbackId);
				ub.updateColumnValue(BaseEntity.IS_DELETED, true);
				dao.update(ub.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
}
