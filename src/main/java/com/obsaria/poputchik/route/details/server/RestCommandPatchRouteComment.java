/*
 * Builds a PATCH request to /v15/comments/ followed by the comment id, sending the new text and
 * the token as parameters to the host and port from HostPortManager. The reply is parsed as
 * RouteCommentResponse, so the caller receives the edited comment.
 */
package com.obsaria.poputchik.route.details.server;

import android.content.Context;

import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.utils.Utils;

public class RestCommandPatchRouteComment extends BaseRestSuperCommand {
	
	public RestCommandPatchRouteComment() {
	
	}

	public RestCommandPatchRouteComment(Context context, String token, String text, int commentId) {
		Utils.Touple2<String, Integer> host = HostPortManager.INSTANCE.getHostAndPort(context);
		
		RestOptions options = new RestOptions.Builder()
				.api(host.first).path("/v15/comments/" + commentId)
				.param("text", text)
				.param("token", token)
				.method(RestOptions.Method.PATCH)
				.port(host.second)
				.build();
		
		setRestOptions(options);
		setResponseType(RouteCommentResponse.class);
	}
}
