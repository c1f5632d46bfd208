/*
 * Read-only view of an administration news item: its text and user, implemented by News_16.
 */
package com.obsaria.poputchik.db.v16.news;

import com.obsaria.poputchik.db.v16.User_16;

public interface AdministrationNewsModel {

    public String getAdminNewsText();
    public User_16 getUser();

}
