/*
 * Turns the reply's payload.comment object into a RouteComment through BaseEntity.getObjectByJson.
 * Any missing key or parse error is logged and gives null, so callers must check the result. Used
 * by the get, patch and post comment commands.
 */
package com.obsaria.poputchik.route.details.server;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONObject;

public class RouteCommentResponse extends BaseResponse {

	public RouteComment getComment() {
		RouteComment comment = null; 
		
		try {
			JSONObject payload = getValues().getJSONObject("payload");
			comment = BaseEntity.getObjectByJson(RouteComment.class, payload.getJSONObject("comment"));
		} catch (Exception e) {
			debug.log(e.toString());
			e.printStackTrace();
		}

		return comment;
	}
}
