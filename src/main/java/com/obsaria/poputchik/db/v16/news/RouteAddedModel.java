/*
 * Read-only user and route of a route-added news item, implemented by News_16.
 */
package com.obsaria.poputchik.db.v16.news;

import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;

public interface RouteAddedModel {

    public User_16 getUser();
    public Route_16 getRoute();

}
