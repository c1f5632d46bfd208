/*
 * Creates a route with a POST to "/v16/routes" that carries the token. The constructor copies each
 * argument into a field marked with Jackson @JsonProperty, and those fields make up the body. The
 * route points are sent as a list of RoutePoint_16 under "route_points_attributes", and the answer
 * is read as RouteResponse.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CreateRouteCommand extends TokenCommand2 {

    /**
     * The boolean and int fields are primitives, so they are never null; when a caller gives no
     * value they hold false or 0.
     */
    @JsonProperty("name")
    private String mName;
    @JsonProperty("visible")
    private boolean isVisible;
    @JsonProperty("regular")
    private boolean isRegular;
    @JsonProperty("date")
    private String mDate;
    @JsonProperty("dates")
    private String mDates;
    @JsonProperty("duration")
    private int mDuration;
    @JsonProperty("route_points_attributes")
    private List<RoutePoint_16> mRoutePoints;
    @JsonProperty("comment")
    private String mComment;
    @JsonProperty("cost")
    private int mCost;
    @JsonProperty("seat_count")
    private int mSeatCount;
    @JsonProperty("is_footer")
    private boolean mIsFooter;

    /**
     * Leaves all fields at their defaults and does not call configure.
     */
    public CreateRouteCommand() {
    }

    /**
     * @param date route date. Can be null
     */
    public CreateRouteCommand(Context context, String token,
                              String name, boolean visible,
                              boolean regular, Long date, String dates, int duration,
                              List<RoutePoint_16> routePoints, String comment, int cost, int seats, boolean isFoot) {
        setToken(token);

        mName = name;
        isVisible = visible;
        isRegular = regular;

        // When date is null, mDate stays null. When it is set, makeISODate turns the Long into an
        // ISO 8601 string.
        if(date!=null) {
            mDate = ISO8601DateUtils.makeISODate(date);
        }

        // The single date and the dates string are set on their own, so a caller may give one,
        // both or neither.
        mDates = dates;
        mDuration = duration;
        mRoutePoints = routePoints;
        mComment = comment;
        mCost = cost;
        mSeatCount = seats;
        mIsFooter = isFoot;

        configure(context, "/v16/routes", RestOptions2.Method.POST, RouteResponse.class);
    }
}
