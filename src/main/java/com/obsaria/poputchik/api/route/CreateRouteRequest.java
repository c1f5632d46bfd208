/*
 * Builds a POST to /v17/routes that creates a route and reads the reply as a Route. The
 * constructor copies each argument into a Jackson-annotated field, converting the single date from
 * a Long into an ISO 8601 string. Route points are carried as a list under
 * route_points_attributes.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CreateRouteRequest extends PRequestBase<Route> {

    @JsonProperty("name")
    private String mName;
    @JsonProperty("visible")
    private boolean isVisible;

    @JsonProperty("regular")
    private boolean isRegular;
    /**
     * Holds the single date as an ISO 8601 string; it stays null when no date is passed.
     */
    @JsonProperty("date")
    private String mDate;
    /**
     * Unlike mDate, this is taken as an already formatted string and passed through unchanged.
     */
    @JsonProperty("dates")
    private String mDates;
    @JsonProperty("duration")
    private int mDuration;
    @JsonProperty("route_points_attributes")
    private List<RoutePoint> mRoutePoints;
    @JsonProperty("comment")
    private String mComment;
    @JsonProperty("cost")
    private int mCost;
    @JsonProperty("seat_count")
    private int mSeatCount;
    @JsonProperty("is_footer")
    private boolean mIsFooter;
    /**
     * Boxed so the event id may be null, while the int and boolean fields always carry a value.
     */
    @JsonProperty("event_id")
    private Integer mEventId;

    /**
     * The date arrives as a Long and is converted below; all other arguments are stored as given.
     */
    public CreateRouteRequest(String name, boolean isVisible,
                              boolean isRegular, Long date, String dates, int duration, List<RoutePoint> routePoint,
                              String comment, int seatCount, boolean isFooter, Integer eventId) {
        super(Route.class);
        mName = name;
        this.isVisible = isVisible;

        this.isRegular = isRegular;
        // Conversion runs only for a non-null date, so a null date leaves mDate null.
        if (date != null)
            mDate = ISO8601DateUtils.makeISODate(date);
        this.mDates = dates;
        this.mDuration = duration;
        this.mRoutePoints = routePoint;
        this.mComment = comment;
        // Cost has no constructor parameter and is always set to zero by this class.
        this.mCost = 0;
        this.mSeatCount = seatCount;
        this.mIsFooter = isFooter;
        this.mEventId = eventId;
    }

    @Override
    public String getUrl() {
        return "/v17/routes";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

}
