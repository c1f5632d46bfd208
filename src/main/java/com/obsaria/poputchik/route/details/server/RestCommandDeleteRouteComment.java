/*
 * Builds a DELETE request to /v15/comments/ followed by the comment id, on the host and port
 * stored in HostPortManager, with the token as a parameter. The reply is parsed as
 * DeleteRouteCommentResponse, which gives back the deleted id.
 */
package com.obsaria.poputchik.route.details.server;

import android.content.Context;

import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.utils.Utils;

public class RestCommandDeleteRouteComment extends BaseRestSuperCommand {
	
	public RestCommandDeleteRouteComment() {
	
	}

	public RestCommandDeleteRouteComment(Context context, String token, int commentId) {
		Utils.Touple2<String, Integer> host = HostPortManager.INSTANCE.getHostAndPort(context);
		
		RestOptions options = new RestOptions.Builder()
				.api(host.first).path("/v15/comments/" + commentId)
				.param("token", token)
				.method(RestOptions.Method.DELETE)
				.port(host.second)
				.build();
		
		setRestOptions(options);
		setResponseType(DeleteRouteCommentResponse.class);
	}
}
