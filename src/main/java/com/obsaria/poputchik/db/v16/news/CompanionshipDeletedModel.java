/*
 * Read-only view exposing only the user of a companionship-deleted news item.
 */
package com.obsaria.poputchik.db.v16.news;

import com.obsaria.poputchik.db.v16.User_16;

public interface CompanionshipDeletedModel {

    public User_16 getUser();

}
