/*
 * List response type whose items deserialize as RoutePoint objects.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.RoutePoint;

public class RoutePointListResponse extends PListResponse<RoutePoint> {
}
