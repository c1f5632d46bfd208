/*
 * Replaces a route with a PUT to "/v16/routes/{route_id}" that carries the token. The Jackson body
 * holds the same keys as the create command. One constructor takes each value separately. The
 * other unpacks a Route_16 and delegates to the first, so both paths build the same body and call
 * configure.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateRouteCommand extends TokenCommand2 {

    @JsonProperty("name")
    private String mName;
    @JsonProperty("visible")
    private boolean isVisible;
    /**
     * Declared as boxed types, but both constructors fill them from primitive parameters, so they
     * are never null after construction.
     */
    @JsonProperty("regular")
    private Boolean isRegular;
    @JsonProperty("date")
    private String mDate;
    @JsonProperty("dates")
    private String mDates;
    @JsonProperty("duration")
    private Integer mDuration;
    @JsonProperty("route_points_attributes")
    private List<RoutePoint_16> mRoutePoints;
    @JsonProperty("comment")
    private String mComment;
    /**
     * Cost, seat count and the foot flag are primitives, so a value of 0 or false is always
     * present.
     */
    @JsonProperty("cost")
    private int mCost;
    @JsonProperty("seat_count")
    private int mSeatCount;
    @JsonProperty("is_footer")
    private boolean mIsFooter;

    /**
     * Leaves every field unset and does not call configure.
     */
    public UpdateRouteCommand() {
    }

    /**
     * @param date route date. Can be null
     */
    public UpdateRouteCommand(Context context, String token, int route_id,
                              String name, boolean visible,
                              boolean regular, Long date, String dates, int duration,
                              List<RoutePoint_16> routePoints, String comment, int cost, int seats, boolean isFoot) {
        setToken(token);

        mName = name;
        isVisible = visible;
        isRegular = regular;

        // When date is null, mDate stays null and no date string is produced. When it is set,
        // makeISODate turns it into ISO 8601 text.
        if(date!=null) {
            mDate = ISO8601DateUtils.makeISODate(date);
        }

        mDates = dates;
        mDuration = duration;
        mRoutePoints = routePoints;
        mComment = comment;
        mCost = cost;
        mSeatCount = seats;
        mIsFooter = isFoot;

        // Unlike the delete and subscribe commands, this one calls no setIdTag; the route id
        // appears only in the path.
        configure(context, "/v16/routes/" + route_id, RestOptions2.Method.PUT, RouteResponse.class);
    }

    /**
     * Copies each value from the Route_16, including its id, into the full constructor.
     */
    public UpdateRouteCommand(Context context, String token, Route_16 route) {
        // route.getDate() takes the same null check as the date argument, and the route's id fills
        // the route_id in the path.
        this(context, token, route.getId(),
                route.getName(), route.isVisible(),
                route.isRegular(), route.getDate(), route.getDates(),
                route.getDuration(), route.getRoutePoints(),
                route.getComment(), route.getCost(), route.getSeatCount(), route.isFooter());
    }
}
