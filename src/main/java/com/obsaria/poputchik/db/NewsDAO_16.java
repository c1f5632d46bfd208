/*
 * Reads and writes News_16 rows through ORMLite, with every public method static and fetching its
 * DAOs from HelperFactory.getHelper() on each call. Reading returns news newest first, and each
 * news item's route is filled in with its points, comments and owner. Writing saves each news item
 * first, then its route, comment and user in their own tables. SQLException is rethrown wrapped in
 * RuntimeException, so callers only see unchecked failures.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.db.v16.news.News_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class NewsDAO_16 extends BaseDaoImpl<News_16, Long> {

	protected NewsDAO_16(ConnectionSource connectionSource,
			Class<News_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public static List<News_16> queryForAllSorted()
	{
		NewsDAO_16 dao = HelperFactory.getHelper().getNewsDAO_16();

		List<News_16> list;
		try
		{
			QueryBuilder<News_16, Long> qb = dao.queryBuilder();
			// The false flag sorts in descending order, so the most recent news comes first.
			qb.orderBy("created_at", false);
			PreparedQuery<News_16> pq = qb.prepare();
			list = dao.query(pq);

			for (News_16 n : list) {
				// getNestedObjectsForRoute does nothing for a null route, so news without a route
				// passes through unchanged.
				RouteDAO_16.getNestedObjectsForRoute(n.getRoute());
			}

		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
		return list;
	}
	
	public static void createOrUpdateNews( List<News_16> news)
	{

		 NewsDAO_16 newsDAO16 = HelperFactory.getHelper().getNewsDAO_16();
		 RouteCommentDAO_16 commentDAO16 = HelperFactory.getHelper().getRouteCommentDAO_16();
		 UserDAO_16 userDAO16 = HelperFactory.getHelper().getUserDAO_16();
		
			try
			{
			for(News_16 n : news )
			{
				//save the news itself
				newsDAO16.createOrUpdate(n);
				 
				//update its route if it exists
				Route_16 route16 = n.getRoute();
				if (route16!=null){
					// createOrUpdateRoute also rewrites the route's points and comments.
					RouteDAO_16.createOrUpdateRoute(route16);
				}
				
				//update the comment if it exists
				RouteComment_16 comment16 = n.getComment();
				if(comment16!=null)
				{
					commentDAO16.createOrUpdate(comment16);
				}
				
				//finally, update the user
				User_16 user16 = n.getUser();
				if(user16!=null)
				{
					userDAO16.createOrUpdate(user16);
				}
	
			}
		}
		catch (SQLException ex)
		{
  		throw new RuntimeException(ex);
		}
	}
	
	public static void clearTable()
	{
	  try
	  {
	  // Deletes every row but keeps the table itself.
	  TableUtils.clearTable(HelperFactory.getHelper().getConnectionSource(), News_16.class);
	  }
	  catch (SQLException ex)
	  {
	  	throw new RuntimeException(ex);
	  }	
	}
}
