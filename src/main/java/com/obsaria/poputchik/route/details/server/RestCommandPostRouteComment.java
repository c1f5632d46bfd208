/*
 * Builds a POST request to /v15/comments that creates a comment on a route, sending token, text
 * and route_id as parameters to the host and port from HostPortManager. The reply is parsed as
 * RouteCommentResponse, which gives the created comment.
 */
package com.obsaria.poputchik.route.details.server;

import android.content.Context;

import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.utils.Utils;

public class RestCommandPostRouteComment extends BaseRestSuperCommand {
	
	public RestCommandPostRouteComment() {
	
	}

	public RestCommandPostRouteComment(Context context, String token, String text, int routeId) {
		Utils.Touple2<String, Integer> host = HostPortManager.INSTANCE.getHostAndPort(context);
		
		RestOptions options = new RestOptions.Builder()
				.api(host.first).path("/v15/comments")
				.param("token", token)
				.param("text", text)
                .param("route_id", routeId)
				.method(RestOptions.Method.POST)
				.port(host.second)
				.build();
		
		setRestOptions(options);
		setResponseType(RouteCommentResponse.class);
	}
}
