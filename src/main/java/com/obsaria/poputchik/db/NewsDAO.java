/*
 * An ORMLite DAO for News rows keyed by their Long id. It adds two reads on top of the inherited
 * CRUD methods: the whole table as a list, and the largest stored time. Both return a fallback
 * value instead of throwing when the query fails.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsDAO extends BaseDaoImpl<News, Long> {

    protected NewsDAO(ConnectionSource connectionSource,
            Class<News> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * The list is pre-set to an empty ArrayList. If queryForAll throws anything, the caller
     * therefore gets an empty list rather than an exception.
     */
    public List<News> getAll() {
        List<News> ret = new ArrayList<News>();
        try {
            ret = queryForAll();
        } catch (SQLException e) {
            e.getCause();
        } catch (Exception e) {
            e.getCause();
        } catch (Throwable e) {
            // any other failure also yields the current result
        }
        return ret;
    }
    
	/**
	 * Returns -1 when the query fails or the table is empty. In the empty case MAX yields SQL
	 * NULL, so resultArray[0] is null. Otherwise the first column of the single result row is
	 * parsed, e.g. "1500" gives 1500.
	 */
	public long getMaxNewsDate(){
        long ret = -1;

        QueryBuilder<News, Long> qb = queryBuilder();
	  	  // Replaces the default column list, producing a query of the form SELECT MAX(time) FROM
	  	  // news.
	  	  qb.selectRaw(String.format("MAX(%s)", News.KEY_FIELD_TIME));
	    // now run the query
	    GenericRawResults<String[]> rawResults;
		try {
			rawResults = queryRaw(qb.prepareStatementString());
	  	    String[] resultArray = rawResults.getFirstResult();
		    if ((resultArray != null) && (resultArray[0] != null)) {
		        ret =  Long.parseLong(resultArray[0]);
		    }
		} catch (SQLException e) {
		}

        return ret;
	   
	}
}
