/*
 * ORMLite DAO for the saved map camera position. getInfo reads the row with id 1, and putInfo
 * saves a new CameraPositionInfo built from latitude, longitude and zoom. Both obtain the DAO from
 * HelperFactory's helper and rethrow SQLException as RuntimeException.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.ui.map.CameraPositionInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CameraPositionInfoDAO_16 extends BaseDaoImpl<CameraPositionInfo, Integer> {

	protected CameraPositionInfoDAO_16(Class<CameraPositionInfo> dataClass)
			throws SQLException {
		super(dataClass);
	}

	protected CameraPositionInfoDAO_16(ConnectionSource connectionSource,
			Class<CameraPositionInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	protected CameraPositionInfoDAO_16(ConnectionSource connectionSource,
			DatabaseTableConfig<CameraPositionInfo> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}

	public static CameraPositionInfo getInfo() {
		CameraPositionInfoDAO_16 dao = HelperFactory.getHelper().getCameraPositionInfoDAO_16();
    	try {
			// queryForId returns null when no position has been saved yet.
			return dao.queryForId(1);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void putInfo(double lat, double lon, float zoom) {
		CameraPositionInfoDAO_16 dao = HelperFactory.getHelper().getCameraPositionInfoDAO_16();
    	try {
			// createOrUpdate updates the row with the entity's id if it exists and inserts it
			// otherwise.
			dao.createOrUpdate(new CameraPositionInfo(lat, lon, zoom));
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
}
