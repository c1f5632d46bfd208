/*
 * Read-only view of a comment news item: its user and RouteComment_16, implemented by News_16.
 */
package com.obsaria.poputchik.db.v16.news;

import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.User_16;

public interface CommentCreatedModel {

    public User_16 getUser();
    public RouteComment_16 getComment();

}
