/*
 * Reads a reply whose payload is one RoutePoint_16. getPayloadType names the class to expect and
 * getRoutePoint casts getPayload to that same class, so the two must change together.
 */
package com.obsaria.poputchik.api.routepoint;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.RoutePoint_16;

public class RoutePointResponse extends BaseResponse2 {


	public RoutePoint_16 getRoutePoint() {
		return (RoutePoint_16) getPayload();
	}

	@Override
	public Class getPayloadType() {
		return RoutePoint_16.class;
	}

}
