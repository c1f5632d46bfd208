/*
 * Turns the JSON array under "payload" into a list of News entries. Every field is read as a
 * string, and the numeric ones are parsed with Long.parseLong.
 */
package com.obsaria.poputchik.news;

import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.db.News;
import com.obsaria.poputchik.server.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseNews extends BaseResponse {
	
	
	 
	public List<News> getNews(){
    	List<News> lnews = new ArrayList<News>(); 
		try {
			JSONArray ja = getValues().getJSONArray("payload");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// Upper-casing the "type" string lets a lower-case value match an upper-case
				// NewsType constant name. A non-numeric id or an unknown type throws an unchecked
				// exception, which the JSONException catch below does not handle.
				News news = new News(
						Long.parseLong(jo.getString("id")),
						Long.parseLong(jo.getString("time")),
						Long.parseLong(jo.getString("user_id")),
						Gender.fromInt(jo.getString("user_gender")),
						NewsType.valueOf(jo.getString("type").toUpperCase()),
						jo.getString("avatar_url"),
						jo.getString("user_first_name"),
						jo.getString("user_last_name"),
						
						jo.getString("route_spot1_name"),
						jo.getString("route_spot2_name"),
						Long.parseLong(jo.getString("route_id")),
						jo.getString("route_name"),
						
						jo.getString("comment_text"),
						jo.getString("feed_text")	
						
				); 
						 
				lnews.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lnews;  
	}
}
