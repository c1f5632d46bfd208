package com.obsaria.poputchik.route.details.server;

import com.obsaria.poputchik.route.ResponseRouteCreateUpdate;

/**
 * The reply to the route "get" operation carries the route in payload.route, as the create and
 * update replies do.
 */
public class ResponseRouteGet extends ResponseRouteCreateUpdate {
}
