/*
 * DAO for SharedRouteInfo rows that looks up the share record for one user and route pair.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SharedRouteInfoDAO extends BaseDaoImpl<SharedRouteInfo, Integer> {

    protected SharedRouteInfoDAO(ConnectionSource connectionSource,
                          Class<SharedRouteInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SharedRouteInfo getSharedRouteInfo(int userId, int routeId) throws SQLException {
        QueryBuilder<SharedRouteInfo, Integer> qb = queryBuilder();
        qb.where().eq(SharedRouteInfo.KEY_USER_ID, userId).and().eq(SharedRouteInfo.KEY_ROUTE_ID, routeId);
        // Returns the first row matching both ids, or null when none matches; SQLException reaches
        // the caller.
        return queryForFirst(qb.prepare());
    }


}
