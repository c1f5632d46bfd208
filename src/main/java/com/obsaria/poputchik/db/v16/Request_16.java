/*
 * Holds one request between two users about a route, stored by ORMLite in the "request16" table,
 * mapped to and from JSON by Jackson, and passed between Android components as a Parcelable. Each
 * linked object (sender, recipient, route) is kept beside its integer id, and the object setters
 * keep that id in step, storing -1 when given null. The JSON setters for the nested "from_user",
 * "to_user" and "route" keys go through those same setters. created_at arrives in JSON as an ISO
 * 8601 string but is held, stored and written back as a long. A shared comparator orders requests
 * by that long.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "request16")
public class Request_16 extends BaseEntity {
    /**
     * mStatus is never set by the default constructor, so new and JSON-built requests start at 0,
     * which is STATUS_AWAITING, unless a status value is supplied.
     */
    public static final int STATUS_AWAITING = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_REJECTED = 2;

    /**
     * Each of these names is used both as the database column name and as the JSON key, so
     * renaming one changes the table schema and the wire format together.
     */
    public static final String ID = "id";
    public static final String FROM_USER_ID = "from_user_id";
    public static final String TO_USER_ID = "to_user_id";
    public static final String ROUTE_ID = "route_id";
    public static final String FROM_USER_COMMENT = "from_user_comment";
    public static final String TO_USER_COMMENT = "to_user_comment";
    public static final String CREATED_AT = "created_at";
    public static final String STATUS = "status";

    public static final String FROM_USER = "from_user";
    public static final String TO_USER = "to_user";
    public static final String ROUTE = "route";

    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int mId;

    @JsonProperty(FROM_USER_ID)
    @DatabaseField(columnName = FROM_USER_ID)
    private int mFromUserId;

    @JsonProperty(TO_USER_ID)
    @DatabaseField(columnName = TO_USER_ID)
    private int mToUserId;

    @JsonProperty(ROUTE_ID)
    @DatabaseField(columnName = ROUTE_ID)
    private int mRouteId;

    @JsonProperty(FROM_USER_COMMENT)
    @DatabaseField(columnName = FROM_USER_COMMENT)
    private String mFromUserComment;

    @JsonProperty(TO_USER_COMMENT)
    @DatabaseField(columnName = TO_USER_COMMENT)
    private String mToUserComment;

    @DatabaseField(columnName = CREATED_AT)
    private long mCreatedAt;

    @DatabaseField(columnName = STATUS)
    private int mStatus;

    @JsonSetter(CREATED_AT)
    public void setCreatedAt(String dateStr) {
        mCreatedAt = ISO8601DateUtils.parseISODate(dateStr);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Not persisted, so a request loaded from the database has these null until a setter fills
     * them; code that dereferences them, such as getOtherUser, needs them set first.
     */
    private User_16 mFromUser;
    private User_16 mToUser;
    private Route_16 mRoute;

    /**
     * -1 marks ids and the timestamp as unset, and comments start empty rather than null.
     */
    public Request_16() {
        mId = -1;
        mFromUserId = -1;
        mToUserId = -1;
        mRouteId = -1;
        mFromUserComment = "";
        mToUserComment = "";
        mCreatedAt = -1;
    }

    /**
     * fromUser and toUser must be non-null because their ids are read here, while a null route
     * gives a route id of -1. toUserComment stays empty and the status stays 0.
     */
    public Request_16(int id, User_16 fromUser, User_16 toUser, Route_16 route, String fromUserComment,
                      long createdAt) {
        mId = -1;
        mFromUserId = -1;
        mToUserId = -1;
        mRouteId = -1;
        mFromUserComment = "";
        mToUserComment = "";
        mCreatedAt = -1;

        mId = id;
        mFromUser = fromUser;
        mFromUserId = fromUser.getId();
        mToUser = toUser;
        mToUserId = toUser.getId();
        mRoute = route;
        mRouteId = (route != null ? route.getId() : -1);
        mFromUserComment = fromUserComment;
        mCreatedAt = createdAt;
    }

    /**
     * These private setters let Jackson fill the nested objects through the public setters, so the
     * matching ids are updated in the same step.
     */
    @JsonSetter(FROM_USER)
    private void setFromUserFromJson(User_16 fromUser) {
        setFromUser(fromUser);
    }

    @JsonSetter(TO_USER)
    private void setToUserFromJson(User_16 toUser) {
        setToUser(toUser);
    }

    @JsonSetter(ROUTE)
    private void setRouteFromJson(Route_16 route) {
        setRoute(route);
    }

    /** Parcelable implementation */

    public Request_16(Request_16 other) {
        mId = -1;
        mFromUserId = -1;
        mToUserId = -1;
        mRouteId = -1;
        mFromUserComment = "";
        mToUserComment = "";
        mCreatedAt = -1;

        // Nested users and route are copied through their own copy constructors, so changing the
        // copy's objects leaves the source untouched; strings are shared, which is harmless
        // because they are immutable.
        mId = other.mId;
        mFromUserId = other.mFromUserId;
        mToUserId = other.mToUserId;
        mRouteId = other.mRouteId;
        mFromUserComment = other.mFromUserComment;
        mToUserComment = other.mToUserComment;
        mCreatedAt = other.mCreatedAt;
        mStatus = other.mStatus;
        mFromUser = (other.mFromUser == null ? null : new User_16(other.mFromUser));
        mToUser = (other.mToUser == null ? null : new User_16(other.mToUser));
        mRoute = (other.mRoute == null ? null : new Route_16(other.mRoute));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format; the Parcel constructor must read the same
        // fields in the same order. writeValue is used for the nested objects because it also
        // accepts null.
        dest.writeInt(mId);
        dest.writeInt(mFromUserId);
        dest.writeInt(mToUserId);
        dest.writeInt(mRouteId);
        dest.writeString(mFromUserComment);
        dest.writeString(mToUserComment);
        dest.writeLong(mCreatedAt);
        dest.writeInt(mStatus);
        dest.writeValue(mFromUser);
        dest.writeValue(mToUser);
        dest.writeValue(mRoute);
    }

    public Request_16(Parcel in) {
        mId = -1;
        mFromUserId = -1;
        mToUserId = -1;
        mRouteId = -1;
        mFromUserComment = "";
        mToUserComment = "";
        mCreatedAt = -1;

        // Mirrors writeToParcel field for field; reordering either side without the other shifts
        // every later value.
        mId = in.readInt();
        mFromUserId = in.readInt();
        mToUserId = in.readInt();
        mRouteId = in.readInt();
        mFromUserComment = in.readString();
        mToUserComment = in.readString();
        mCreatedAt = in.readLong();
        mStatus = in.readInt();
        // The class loaders are passed so the Parcelable nested objects can be recreated.
        mFromUser = (User_16) in.readValue(User_16.class.getClassLoader());
        mToUser = (User_16) in.readValue(User_16.class.getClassLoader());
        mRoute = (Route_16) in.readValue(Route_16.class.getClassLoader());
    }

    public static final Parcelable.Creator<Request_16> CREATOR = new Parcelable.Creator<Request_16>() {
        @Override
        public Request_16 createFromParcel(Parcel in) {
            return new Request_16(in);
        }

        @Override
        public Request_16[] newArray(int size) {
            return new Request_16[size];
        }
    };

    /** Accessors */

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getFromUserId() {
        return mFromUserId;
    }

    public void setFromUserId(int fromUserId) {
        mFromUserId = fromUserId;
    }

    public int getToUserId() {
        return mToUserId;
    }

    public void setToUserId(int toUserId) {
        mToUserId = toUserId;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeId) {
        mRouteId = routeId;
    }

    public String getFromUserComment() {
        return mFromUserComment;
    }

    public void setFromUserComment(String fromUserComment) {
        mFromUserComment = fromUserComment;
    }

    public String getToUserComment() {
        return mToUserComment;
    }

    public void setToUserComment(String toUserComment) {
        mToUserComment = toUserComment;
    }

    @JsonGetter(CREATED_AT)
    public long getCreatedAt() {
        return mCreatedAt;
    }

    @JsonGetter(FROM_USER)
    public User_16 getFromUser() {
        return mFromUser;
    }

    /**
     * Keeps mFromUserId equal to the object's id, or -1 when the user is cleared.
     */
    public void setFromUser(User_16 fromUser) {
        mFromUser = fromUser;
        mFromUserId = (fromUser != null ? fromUser.getId() : -1);
    }

    @JsonGetter(TO_USER)
    public User_16 getToUser() {
        return mToUser;
    }

    public void setToUser(User_16 toUser) {
        mToUser = toUser;
        mToUserId = (toUser != null ? toUser.getId() : -1);
    }

    @JsonGetter(ROUTE)
    public Route_16 getRoute() {
        return mRoute;
    }

    public void setRoute(Route_16 route) {
        mRoute = route;
        mRouteId = (route != null ? route.getId() : -1);
    }

    /**
     * Returns the sender unless the sender is the current user, in which case it returns the
     * recipient. For example, with sender 5 and recipient 9, an argument of 5 gives user 9 and 9
     * gives user 5; an id matching neither gives the sender. mFromUser must be set, and mToUser
     * too when the recipient is the one returned.
     */
    public User_16 getOtherUser(int currentUserId) {
        return (currentUserId != getFromUser().getId() ? getFromUser() : getToUser());
    }

    /**
     * Builds two sample requests from the current user and the first two fake users. The first is
     * sent to the current user and keeps status 0; the second is sent by the current user and is
     * marked rejected. getCurrentUser must return a user and the fake list must hold at least two.
     * The timestamp goes through an ISO string and back, and the comment passed to the constructor
     * is then replaced by setFromUserComment.
     */
    static public FunList<Request_16> getFakeRequests() {
        User_16 me = UserDAO_16.getCurrentUser();

        final List<User_16> users = User_16.getFakeRequestsUsers();
        User_16 user1 = users.get(0);
        User_16 user2 = users.get(1);

        Route_16 route1 = new Route_16();
        route1.setId(1);
        route1.setName("На работу");

        Route_16 route2 = new Route_16();
        route2.setId(2);
        route2.setName("В спортзал");

        Request_16 r1 = new Request_16(1, user1, me, route1,
                "Можем вместе на работу кататься. Бензин пополам",
                -1);
        r1.setCreatedAt(ISO8601DateUtils.makeISODate(System.currentTimeMillis()));
        r1.setFromUserComment("Поехали?");
        r1.setToUserComment("А чо, погнали!");

        Request_16 r2 = new Request_16(2, me, user2, route2,
                "Скучно? Давай вместе кататься =)",
                -1);
        r2.setCreatedAt(ISO8601DateUtils.makeISODate(System.currentTimeMillis()));
        r2.setStatus(Request_16.STATUS_REJECTED);
        r2.setFromUserComment("Поехали!");
        r2.setToUserComment("Хочу с Вами ездить на работу");

        return FunList.newList(r1, r2);
    }

    /** Comparator */

    static Comparator<Request_16> sTimestampComparator = new Comparator<Request_16>() {
        @Override
        public int compare(Request_16 lhs, Request_16 rhs) {
            // Orders by ascending timestamp: lhs 1000 and rhs 2000 give -1. A null on either side
            // compares as equal (0).
            int ret = 0;
            if ((lhs != null) && (rhs != null)) {
                if (lhs.getCreatedAt() > rhs.getCreatedAt()) {
                    ret = 1;
                } else if (lhs.getCreatedAt() < rhs.getCreatedAt()) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            }
            return ret;
        }
    };

    /**
     * Returns the same shared instance on every call.
     */
    public static Comparator<Request_16> getTimestampComparator() {
        return sTimestampComparator;
    }
}
