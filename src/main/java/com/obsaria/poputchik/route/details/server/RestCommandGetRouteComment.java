/*
 * Builds a GET request for a single comment. Unlike delete and patch, the id is sent as an "id"
 * parameter on /v15/comments and not in the path. Host and port come from HostPortManager, and the
 * reply is parsed as RouteCommentResponse.
 */
package com.obsaria.poputchik.route.details.server;

import android.content.Context;

import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.utils.Utils;

public class RestCommandGetRouteComment extends BaseRestSuperCommand {
	
	public RestCommandGetRouteComment() {
	
	}

	public RestCommandGetRouteComment(Context context, String token, int commentId) {
		Utils.Touple2<String, Integer> host = HostPortManager.INSTANCE.getHostAndPort(context);
		
		RestOptions options = new RestOptions.Builder()
				.api(host.first).path("/v15/comments")
				.param("id", commentId)
				.param("token", token)
				.method(RestOptions.Method.GET)
				.port(host.second)
				.build();
		
		setRestOptions(options);
		setResponseType(RouteCommentResponse.class);
	}
}
