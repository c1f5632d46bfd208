/*
 * ORMLite DAO for directions, where favorites are the rows with is_subscriber true. It reads or
 * deletes the favorites and saves a single direction, obtaining the DAO from HelperFactory's
 * helper each time. SQLException is rethrown as RuntimeException.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.Direction_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class DirectionDAO_16 extends BaseDaoImpl<Direction_16, Integer> {

	protected DirectionDAO_16(Class<Direction_16> dataClass)
			throws SQLException {
		super(dataClass);
	}

	protected DirectionDAO_16(ConnectionSource connectionSource,
			Class<Direction_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	protected DirectionDAO_16(ConnectionSource connectionSource,
			DatabaseTableConfig<Direction_16> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public static List<Direction_16> getFavoritesDirections() {
	    	
	    	DirectionDAO_16 dao = HelperFactory.getHelper().getDirectionDAO_16();
	    	try {
	    		
	    		QueryBuilder<Direction_16, Integer> queryBuilder = dao.queryBuilder();
	    		// Only rows with is_subscriber true are returned.
	    		queryBuilder.where().eq("is_subscriber", true);
	    		return dao.query(queryBuilder.prepare());
	    		
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
	    }
	    
	    public static void deleteFavoritesDirections() {
	    	
	    	DirectionDAO_16 dao = HelperFactory.getHelper().getDirectionDAO_16();
	    	try {
	    		
	    		DeleteBuilder<Direction_16, Integer> queryBuilder = dao.deleteBuilder();
	    		// Deletes only the favorite rows and leaves the others; the rows are removed, not
	    		// just marked deleted.
	    		queryBuilder.where().eq("is_subscriber", true);
	    		dao.delete(queryBuilder.prepare());
	    		
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
	    }
	    
	    public static void createOrUpdateDirection(Direction_16 direction) {
	    	
	    	DirectionDAO_16 dao = HelperFactory.getHelper().getDirectionDAO_16();
	    	
	    	try {
	    		// Updates the row with the direction's id if it exists and inserts it otherwise.
	    		dao.createOrUpdate(direction);
	    	} catch (SQLException ex) {
	    		throw new RuntimeException(ex);
	    	}
	    }
}
