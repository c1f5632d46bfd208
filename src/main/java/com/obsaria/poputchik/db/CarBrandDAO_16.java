/*
 * ORMLite DAO for car brands. getCarBrands returns every stored brand, or an empty list if the
 * query fails. createOrUpdateCarBrands replaces the whole table with the given list.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.CarBrand_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CarBrandDAO_16 extends BaseDaoImpl<CarBrand_16, Integer> {

	protected CarBrandDAO_16(ConnectionSource connectionSource, Class<CarBrand_16> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public static List<CarBrand_16> getCarBrands() {
		List<CarBrand_16> list;
		try {
			list = HelperFactory.getHelper().getCarBrandDAO_16().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<CarBrand_16>();
		}
		return list;
	}
	
	public static void createOrUpdateCarBrands(List<CarBrand_16> brands) {
		
		CarBrandDAO_16 dao = HelperFactory.getHelper().getCarBrandDAO_16();
	
		try {
			// A delete builder without a where clause removes every row, so brands missing from
			// the new list disappear.
			DeleteBuilder<CarBrand_16, Integer> db = dao.deleteBuilder();
			dao.delete(db.prepare());
			
			// The delete and the writes are separate statements; a failure skips the remaining
			// writes and is only printed.
			for (CarBrand_16 brand : brands) dao.createOrUpdate(brand);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
