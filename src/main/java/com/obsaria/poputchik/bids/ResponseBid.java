package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.profile.ResponseSendRequest;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

/**
 * Reply to the request operations: "send" gives payload.request (a new request) or only
 * payload.request_id (a request sent before); "get_requests" gives payload:[{request}].
 */
public class ResponseBid extends ResponseSendRequest {

	/**
	 * The requests read before an error, or none.
	 */
	public List<Request> getRequestList() {
		List<Request> result = new ArrayList<Request>();
		try {
			JSONArray array = getValues().getJSONArray(PAYLOAD);
			ObjectMapper objectMapper = new ObjectMapper();
			for (int i = 0; i < array.length(); i++) {
				result.add(objectMapper.readValue(array.getJSONObject(i).getJSONObject(REQUEST).toString(), Request.class));
			}
		} catch (Exception e) {
			debug.log(e.toString());
		}
		return result;
	}

	/**
	 * The id of the request sent before, or -1 when the reply carries a newly created request.
	 */
	public int getPreviouslySentRequestId() {
		int id = -1;
		try {
			if (!getValues().getJSONObject(PAYLOAD).has(REQUEST)) {
				id = getRequestId();
			}
		} catch (Exception e) {
			debug.log(e.toString());
		}
		return id;
	}
}
