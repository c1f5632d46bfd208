/*
 * Reads a sent request from the response payload in one of two forms: a full Request bound by
 * Jackson from "payload.request", or the bare integer "payload.request_id". Failures are printed
 * and yield null or -1.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.server.BaseResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSendRequest extends BaseResponse{
	public Request getRequest() {
		Request request = null;
		try {
			JSONObject requestObject = getValues().getJSONObject("payload").getJSONObject("request");
			ObjectMapper objectMapper = new ObjectMapper();			
			request = objectMapper.readValue(requestObject.toString(), Request.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return request;
	} 
	
	public int getRequestId(){
		int id = -1;
		 
		try {
			JSONObject po = getValues().getJSONObject("payload");
			id = po.getInt("request_id");
		 
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return id;
	}
}
