/*
 * Loads and stores a user's phone confirmations, matched by the user_id column. Saving replaces
 * the user's whole set: rows for that user are deleted before the current list is written, so
 * confirmations dropped from the list also leave the table. Failures print a stack trace instead
 * of propagating.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.PhoneConfirmation_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhoneConfirmationDAO_16 extends
		BaseDaoImpl<PhoneConfirmation_16, Integer> {

	protected PhoneConfirmationDAO_16(ConnectionSource connectionSource,
			Class<PhoneConfirmation_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public static List<PhoneConfirmation_16> getPhoneConfirmationsForUser(
			User_16 user) {
		// This list is returned unchanged when the query throws, so the caller gets an empty list
		// rather than null.
		List<PhoneConfirmation_16> list = new ArrayList<PhoneConfirmation_16>();

		PhoneConfirmationDAO_16 dao = HelperFactory.getHelper()
				.getPhoneConfirmationDAO_16();
		try {
			list = dao.queryForEq("user_id", user.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void createOrUpdatePhoneConfirmationsForUser(User_16 user) {
		PhoneConfirmationDAO_16 dao = HelperFactory.getHelper()
				.getPhoneConfirmationDAO_16();
		try {
			DeleteBuilder<PhoneConfirmation_16, Integer> db = dao
					.deleteBuilder();
			db.where().eq("user_id", user.getId());
			dao.delete(db.prepare());
			for (PhoneConfirmation_16 conf : user.getPhoneConfirmations()) {
				// Stamps each confirmation with the owner's id so that later user_id lookups find
				// it.
				conf.setUserId(user.getId());
				dao.createOrUpdate(conf);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
