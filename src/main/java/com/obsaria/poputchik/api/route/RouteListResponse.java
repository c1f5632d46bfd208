/*
 * List response type whose items deserialize as Route objects.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Route;

public class RouteListResponse extends PListResponse<Route> {

}
