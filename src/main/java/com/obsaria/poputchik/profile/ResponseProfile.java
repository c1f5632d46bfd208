/*
 * Extracts a User, a Request and the user's Route list from the "payload" object of a profile
 * response. User and Request are bound with a Jackson ObjectMapper, while routes go through
 * BaseEntity's list helper with Route.JSON_PARSER. Each getter catches any exception, logs it and
 * returns its default: null for the objects and an empty list for routes.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.server.BaseResponse;

import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ResponseProfile extends BaseResponse{
    public static final String ROUTES = "routes";
    
	 public User getUser(){
		 User u = null;
		try {
			JSONObject user = getValues().getJSONObject("payload").getJSONObject("user");			
			ObjectMapper objectMapper = new ObjectMapper();
			// The org.json object is turned back into text because the Jackson ObjectMapper reads
			// from a string, not from org.json nodes.
			u = objectMapper.readValue(user.toString(), User.class);
			 
		} catch (Exception e) {
			debug.log(e.toString());
			e.printStackTrace();
		}
		return u;
	 } 
	 
	 public Request getRequest(){
		 
		 Request r = null;
		 try{
			JSONObject user = getValues().getJSONObject("payload").getJSONObject("request");			
			ObjectMapper objectMapper = new ObjectMapper();
			r = objectMapper.readValue(user.toString(), Request.class);
			 
		} catch (Exception e) {
			debug.log(e.toString());
			e.printStackTrace();
		}
		return r;
	}
	
	
	public List<Route> getRoutes(){
		List<Route> routes = new LinkedList<Route>();
		try {
		    Class<Route> c = Route.class;
			JSONObject user = getValues().getJSONObject("payload").getJSONObject("user");
			routes = BaseEntity.getObjectListByJson(c, user, ROUTES, Route.JSON_PARSER);
		} catch (Exception e) {
			debug.log(e.toString());
			e.printStackTrace();
		}
		return routes;
	}
}
