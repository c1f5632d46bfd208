/*
 * Reads a reply whose payload is a list of Route_16. The named subclass Payload gives
 * getPayloadType a concrete list class, because a generic class literal cannot be written.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Route_16;

import java.util.ArrayList;

public class RouteListResponse extends BaseResponse2 {

	public ArrayList<Route_16> getRoutes() {
		return (Payload) getPayload();
	}


	@Override
	public Class getPayloadType() {
		return Payload.class;
	}


	static class Payload extends ArrayList<Route_16> {
	}


}
