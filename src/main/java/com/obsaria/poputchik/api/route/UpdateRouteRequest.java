/*
 * Builds a PUT request that sends a route's editable fields as JSON to the URL of that route and
 * reads a Route back. The first constructor takes each field on its own and leaves the cost unset.
 * The second copies every field from an existing Route through the first and then also adds its
 * cost.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateRouteRequest extends PRequestBase<Route> {

    private int mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("visible")
    private boolean isVisible;

    @JsonProperty("regular")
    private Boolean isRegular;

    @JsonProperty("date")
    private String mDate;

    @JsonProperty("dates")
    private String mDates;

    @JsonProperty("duration")
    private Integer mDuration;

    @JsonProperty("route_points_attributes")
    private List<RoutePoint> mRoutePoints;

    @JsonProperty("comment")
    private String mComment;

    @JsonProperty("cost")
    private Integer mCost;

    @JsonProperty("seat_count")
    private int mSeatCount;

    @JsonProperty("is_footer")
    private boolean mIsFooter;

    /**
     * The id only forms the URL path; it has no JSON key. The primitive regular flag and duration
     * are boxed, so through this constructor those fields are never null.
     */
    public UpdateRouteRequest(int id, String name, boolean visible, boolean regular, Long date, String dates, int duration, List<RoutePoint> routePoints, String comment, int seatCount, boolean isFooter) {
        super(Route.class);
        mId = id;
        mName = name;
        isVisible = visible;
        isRegular = regular;
        // A null date leaves mDate null; any other value is turned into an ISO 8601 string by
        // ISO8601DateUtils.
        if (date != null) {
            this.mDate = ISO8601DateUtils.makeISODate(date);
        }
        mDates = dates;
        mDuration = duration;
        mRoutePoints = routePoints;
        mComment = comment;
        // No constructor argument sets the cost, so it is left out and the route keeps its own.
        mSeatCount = seatCount;
        mIsFooter = isFooter;
    }

    public  UpdateRouteRequest(Route route){
        this(route.getId(), route.getName(), route.isVisible(), route.isRegular(), route.getDate(), route.getDates(), route.getDuration(), route.getRoutePoints(), route.getComment(), route.getSeatCount(), route.isFooter());
        // Runs after the delegated constructor, so an update built from a whole Route carries the
        // route's cost, while one built from separate fields does not.
        mCost = route.getCost();
    }

    @Override
    public String getUrl() {
        return "/v17/routes/" + mId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.PUT;
    }
}
