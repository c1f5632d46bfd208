/*
 * Holds the feed endpoint path plus two parameter key names, "token" and "since".
 */
package com.obsaria.poputchik.news;

import com.obsaria.poputchik.server.BaseRestSuperCommand;

public class RestSuperCommandNews extends BaseRestSuperCommand{
	
	public static String PATH = "/v15/feeds";
	public static final String TOKEN = "token";
	public static final String SINCE = "since";
}
