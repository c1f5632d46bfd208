/*
 * Reads "id" from the reply's "payload" object; if the payload is missing or unreadable, the error
 * is logged and -1 is returned.
 */
package com.obsaria.poputchik.route.details.server;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONObject;

public class DeleteRouteCommentResponse extends BaseResponse {
	
	public int getId() {
		int id = -1;
		
		try {
			JSONObject payload = getValues().getJSONObject("payload");
			id = BaseEntity.getIntSafe(payload, "id");
		} catch (Exception e) {
			debug.log(e.toString());
			e.printStackTrace();
		}

		return id;
	}
}
