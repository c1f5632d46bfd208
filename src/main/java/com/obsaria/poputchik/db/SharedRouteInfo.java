/*
 * ORMLite entity for the sharedRoutes table, recording that a given user's route was shared and
 * when.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "sharedRoutes")
public class SharedRouteInfo {
    /**
     * These names are the column names in the annotations below and are also what
     * SharedRouteInfoDAO filters on, so renaming one changes both the schema and those queries.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "user_id"; //user id (to which the route belongs)
    public static final String KEY_ROUTE_ID = "route_id"; // id of the route
    public static final String KEY_SHARE_TIME = "share_time";

    /**
     * generatedId lets the database assign the key when a row is created.
     */
    @DatabaseField(columnName = KEY_ID, generatedId = true)
    private int mId; // primary key identifier of the row

    @DatabaseField(columnName = KEY_USER_ID)
    private int mUserId;

    @DatabaseField(columnName = KEY_ROUTE_ID)
    private int mRouteId;

    @DatabaseField(columnName = KEY_SHARE_TIME)
    private Date mShareTime;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int mRouteId) {
        this.mRouteId = mRouteId;
    }

    public Date getShareTime() {
        return mShareTime;
    }

    public void setShareTime(Date mShareTime) {
        this.mShareTime = mShareTime;
    }

}
