/*
 * Holds one route as a single object that Jackson reads from server JSON, ORMLite stores in the
 * route16 table and Android passes between components as a Parcelable. Two values are kept in two
 * forms each: the ISO date string with its lazily parsed timestamp, and the dates string with its
 * lazily parsed integer list; the typed setters keep both forms in step. The owner and companion
 * setters recompute the isMyRoute flag against the logged-in user id. The route points yield a
 * start point and an end point, and getRouteSchedule uses the start point to produce concrete
 * departure times for the coming week.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.JacksonShared;
import com.obsaria.poputchik.api.route.RouteStatus;
import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "route16")
public class Route_16 extends BaseEntity {
	public static final String ID = "id";
	public static final String VISIBLE = "visible";
	public static final String IS_REGULAR = "is_regular";

	public static final String CREATED_AT = "created_at";

	public static final String DATE = "date";
	public static final String DATES = "dates";
	public static final String DURATION = "duration";
	public static final String COMMENT = "comment";
	public static final String NAME = "name";
	public static final String SEAT_COUNT = "seat_count";
	public static final String FREE_SEAT_COUNT = "free_seat_count";
	public static final String COST = "cost";
	public static final String OWNER_ID = "owner_id";

    public static final String ROUTE_POINTS = "route_points";
    public static final String OWNER = "owner";
	public static final String COMMENTS = "comments";

    /**
     * Status travels under the key and column "type", not "status".
     */
    public static final String STATUS = "type";

	public static final String COMPANIONS = "companions";

	public static final String IS_FOOTER = "is_footer";

	public static final String AVATAR_URL = "avatar_url";

	public static final String DIRECTION = "direction";

	public static final String REQUESTS_COUNT = "requests_count";
	public static final String IS_REQUEST_SEND = "is_request_send";

	public static final String IS_MY_ROUTE = "is_my_route";

	public static final String IS_SUBSCRIBER = "is_subscriber";


	/**
	 * Rebuilds routes through the Parcel constructor, whose read order has to match writeToParcel.
	 */
	public static final Parcelable.Creator<Route_16> CREATOR = new Parcelable.Creator<Route_16>() {
		@Override
		public Route_16 createFromParcel(Parcel source) {
			return new Route_16(source);
		}

		@Override
		public Route_16[] newArray(int size) {
			return new Route_16[size];
		}
	};

	/**
	 * Stored in the table, but reaches JSON only through getOwnerId and setOwnerId under owner_id.
	 * setOwner puts -1 here when the owner is null.
	 */
	@DatabaseField(columnName = "owner_id")
	private int mOwnerId = -1;

	/**
	 * Stored in the "type" column. JSON input arrives as a string and goes through setStatus and
	 * RouteStatus.parse.
	 */
	@DatabaseField(columnName = "type")
	private RouteStatus mStatus = RouteStatus.ROUTE_ACTIVE;

	@DatabaseField(columnName = "id", id = true)
	@JsonProperty(ID)
	private int mId = -1;

	@JsonProperty(VISIBLE)
	@DatabaseField(columnName = VISIBLE)
	private boolean isVisible = true;

	@JsonProperty(IS_REGULAR)
	@DatabaseField(columnName = IS_REGULAR)
	private boolean isRegular;

	/**
	 * ISO 8601 text of the date. It is persisted, and it reaches JSON through getDateInternal and
	 * setDateInternal rather than a direct property.
	 */
	@DatabaseField(columnName = DATE)
	private String mDate = "";
	/**
	 * Cache of mDate as epoch millis. -1 marks it as not parsed yet, so getDate parses on its
	 * first call.
	 */
	@JsonIgnore
	private long mDateTimestamp = -1;

	@JsonProperty(DATES)
	@DatabaseField(columnName = DATES)
	private String mDates = "";
	/**
	 * Parsed form of mDates. It stays null until getDatesList builds it.
	 */
	@JsonIgnore
	private List<Integer> mDatesList;

	@JsonProperty(DURATION)
	@DatabaseField(columnName = DURATION)
	private int mDuration = -1;

	@JsonProperty(COMMENT)
	@DatabaseField(columnName = COMMENT)
	private String mComment = "";

	@JsonProperty(NAME)
	@DatabaseField(columnName = NAME)
	private String mName = "";

	@JsonProperty(SEAT_COUNT)
	@DatabaseField(columnName = SEAT_COUNT)
	private int mSeatCount = 1;

	@JsonProperty(FREE_SEAT_COUNT)
	@DatabaseField(columnName = FREE_SEAT_COUNT)
	private int mFreeSeatCount = 1;

	@JsonProperty(COST)
	@DatabaseField(columnName = COST)
	private int mCost = -1;

	/**
	 * Points, comments, owner, companions, direction, request count and request-sent flag have no
	 * column, so they exist only in JSON and Parcel form.
	 */
	@JsonProperty(ROUTE_POINTS)
	private List<RoutePoint_16> mRoutePoints = new ArrayList<>();

	@JsonProperty(COMMENTS)
	private List<RouteComment_16> mComments = new ArrayList<>();

	private User_16 mOwner;

	private List<User_16> mCompanions = new ArrayList<>();

	@JsonProperty(IS_FOOTER)
	@DatabaseField(columnName = IS_FOOTER)
	private boolean mIsFooter = true;

	@JsonProperty(AVATAR_URL)
	@DatabaseField(columnName = AVATAR_URL)
	private String mAvatarUrl = "";

	@JsonProperty(IS_SUBSCRIBER)
	@DatabaseField(columnName = IS_SUBSCRIBER)
	private boolean mIsSubscriber = false;

	@JsonProperty(DIRECTION)
	private Direction_16 mDirection;

	@JsonProperty(REQUESTS_COUNT)
	private int mRequestCount;

	@JsonProperty(IS_REQUEST_SEND)
	private boolean mIsRequestSent;

	/**
	 * Persisted. It is derived in setOwnerId, setOwner and setCompanions from the logged-in user
	 * id, and setMyRoute can override it.
	 */
	@DatabaseField(columnName = IS_MY_ROUTE)
	private boolean isMyRoute;

    /**
     * Epoch millis parsed from the created_at ISO string. It is -1 until set and is not a database
     * column.
     */
    private long mCreatedAt = -1;


	public Route_16() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added on one side must
	 * go in at the same position on the other, or every later read gets the wrong value.
	 */
	@SuppressWarnings("unchecked")
	public Route_16(Parcel source) {
		super();

		mId = source.readInt();
		isVisible = source.readInt() != 0;
		isRegular = source.readInt() != 0;
		mDate = source.readString();
		mDates = source.readString();
		mDuration = source.readInt();
		mComment = source.readString();
		mName = source.readString();
		mOwnerId = source.readInt();
		// Seat count and cost are written with writeValue, so they come back as boxed Integers and
		// are unboxed here.
		mSeatCount = (Integer) source.readValue(Integer.class.getClassLoader());
		mFreeSeatCount = source.readInt();
		mCost = (Integer) source.readValue(Integer.class.getClassLoader());
        mCreatedAt = source.readLong();

		mRoutePoints = new ArrayList<RoutePoint_16>();
		source.readTypedList(mRoutePoints, RoutePoint_16.CREATOR);

		mComments = new ArrayList<RouteComment_16>();
		source.readTypedList(mComments, RouteComment_16.CREATOR);

		mOwner = (User_16) source.readValue(User_16.class.getClassLoader());

		mIsFooter = source.readInt() == 1;
		mAvatarUrl = source.readString();

		// No new list is made here: mCompanions already holds the empty list from its field
		// initializer, which runs before this constructor body.
		source.readTypedList(mCompanions, User_16.CREATOR);

		mDirection = (Direction_16) source.readValue(Direction_16.class.getClassLoader());

		mRequestCount = source.readInt();
		mIsRequestSent = source.readInt() == 1;

		isMyRoute = source.readInt() == 1;

		mIsSubscriber = source.readInt() == 1;
		// Status travels as a Serializable enum.
		mStatus = (RouteStatus) source.readSerializable();
	}

	/**
	 * Deep-copies points, comments, owner and companions through their own copy constructors,
	 * while mDirection is shared by reference. The cached timestamp and dates list are not copied
	 * and are rebuilt lazily on first use.
	 */
	public Route_16(Route_16 that) {
		super();

		mId = that.mId;
		isVisible = that.isVisible;
		isRegular = that.isRegular;
		mDate = that.mDate;
		mDates = that.mDates;
		mDuration = that.mDuration;
		mComment = that.mComment;
		mName = that.mName;
		mOwnerId = that.mOwnerId;
		mSeatCount = that.mSeatCount;
		mFreeSeatCount = that.mFreeSeatCount;
		mCost = that.mCost;
        mCreatedAt = that.mCreatedAt;

		mRoutePoints = new ArrayList<RoutePoint_16>();
		for (RoutePoint_16 pt : that.mRoutePoints) {
			mRoutePoints.add(new RoutePoint_16(pt));
		}

		mComments = new ArrayList<RouteComment_16>();
		for (RouteComment_16 c : that.mComments) {
			mComments.add(new RouteComment_16(c));
		}

		mOwner = new User_16(that.mOwner);

		mIsFooter = that.mIsFooter;
		mAvatarUrl = that.mAvatarUrl;

		// Companions are appended to the empty list created by the field initializer.
		for (User_16 c : that.mCompanions) {
			mCompanions.add(new User_16(c));
		}

		mDirection = that.mDirection;

		mRequestCount = that.mRequestCount;
		mIsRequestSent = that.mIsRequestSent;
		isMyRoute = that.isMyRoute;
		mIsSubscriber = that.mIsSubscriber;
		mStatus = that.mStatus;
	}

	@JsonGetter(OWNER_ID)
	public int getOwnerId() {
		return mOwnerId;
	}

	@JsonSetter(OWNER_ID)
	public void setOwnerId(int ownerId) {
		mOwnerId = ownerId;

		// Recomputed on every call. For example, owner id 42 with user 42 logged in sets the flag,
		// and any other id clears it.
		isMyRoute = mOwnerId == LoginInfoDAO.getCurrentUserId();
	}

	@JsonGetter(OWNER)
	public User_16 getOwner() {
		return mOwner;
	}

	@JsonSetter(OWNER)
	public void setOwner(User_16 owner) {
		mOwner = owner;
		// A null owner resets the id to -1 before the flag is recomputed.
		mOwnerId = owner != null ? owner.getId() : -1;

		isMyRoute = mOwnerId == LoginInfoDAO.getCurrentUserId();
	}

	@JsonGetter(COMPANIONS)
	public List<User_16> getCompanions() {
		return mCompanions;
	}

	@JsonSetter(COMPANIONS)
	public void setCompanions(List<User_16> companions) {
		// This setter can only raise isMyRoute: the flag becomes true when any companion has the
		// current user's id and otherwise keeps its value. A null list keeps the previous
		// companions. Because setOwnerId and setOwner overwrite the flag, a companion match
		// survives only if they run before this setter.
		int myId = LoginInfoDAO.getCurrentUserId();
		if (companions != null) {
			mCompanions = companions;
			for (User_16 user : mCompanions) {
				if (user.getId() == myId) {
					isMyRoute = true;
					break;
				}
			}
		}
	}

    @JsonSetter(CREATED_AT)
    public void setCreatedAt(String datetime) {
        mCreatedAt = ISO8601DateUtils.parseISODate(datetime);
    }

    @JsonGetter(CREATED_AT)
    public long getCreatedAt() {
        return mCreatedAt;
    }

	/**
	 * Jackson calls this for the type key, and RouteStatus.parse turns the string into the enum.
	 */
	@JsonSetter(STATUS)
	private void setStatus(String intStausStr) {
		mStatus = RouteStatus.parse(intStausStr);
	}

	/**
	 * These Jackson-only accessors exchange the raw ISO string, while the public getDate and
	 * setDate work in millis.
	 */
	@JsonGetter(DATE)
	private String getDateInternal() {
		return mDate;
	}

	@JsonSetter(DATE)
	private void setDateInternal(String date) {
		mDate = date;
	}

	/**
	 * The field order here is the contract read back by the Parcel constructor. mDateTimestamp and
	 * mDatesList are not written; after unparcelling they are re-derived from mDate and mDates.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(isVisible ? 1 : 0);
		dest.writeInt(isRegular ? 1 : 0);
		dest.writeString(mDate);
		dest.writeString(mDates);
		dest.writeInt(mDuration);
		dest.writeString(mComment);
		dest.writeString(mName);
		dest.writeInt(mOwnerId);
		// writeValue boxes the int, which pairs with the readValue cast on the reading side.
		dest.writeValue(mSeatCount);
		dest.writeInt(mFreeSeatCount);
		dest.writeValue(mCost);
        dest.writeLong(mCreatedAt);

		dest.writeTypedList(mRoutePoints);
		dest.writeTypedList(mComments);
		dest.writeValue(mOwner);

		dest.writeInt(mIsFooter ? 1 : 0);
		dest.writeString(mAvatarUrl);

		dest.writeTypedList(mCompanions);

		dest.writeValue(mDirection);

		dest.writeInt(mRequestCount);
		dest.writeInt(mIsRequestSent ? 1 : 0);

		dest.writeInt(isMyRoute ? 1 : 0);

		dest.writeInt(mIsSubscriber ? 1 : 0);
		dest.writeSerializable(mStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return mId;
	}

	public void setId(int serverId) {
		mId = serverId;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isRegular() {
		return isRegular;
	}

	public void setRegular(boolean isRegular) {
		this.isRegular = isRegular;
	}

	/**
	 * Parses mDate once and caches the result. Because -1 doubles as the not-parsed marker, a
	 * parse that returns -1 is repeated on every call.
	 */
	public long getDate() {
		if (mDateTimestamp == -1) {
			mDateTimestamp = ISO8601DateUtils.parseISODate(mDate);
		}
		return mDateTimestamp;
	}

	/**
	 * Stores the millis and regenerates the ISO string from them, so persistence and JSON see the
	 * same date.
	 */
	public void setDate(long utcTimestamp) {
		mDateTimestamp = utcTimestamp;
		mDate = ISO8601DateUtils.makeISODate(utcTimestamp);
	}

	public String getDates() {
		return mDates;
	}

	public void setDates(String dates) {
		mDates = dates;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int durationS) {
		mDuration = durationS;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getSeatCount() {
		return mSeatCount;
	}

	public void setSeatCount(Integer seatCount) {
		mSeatCount = seatCount;
	}

	public int getFreeSeatCount() {
		return mFreeSeatCount;
	}

	public void setFreeSeatCount(int freeSeatCount) {
		mFreeSeatCount = freeSeatCount;
	}

	public int getCost() {
		return mCost;
	}

	public void setCost(Integer cost) {
		mCost = cost;
	}

	public List<RoutePoint_16> getRoutePoints() {
		return mRoutePoints;
	}

	public void setRoutePoints(List<RoutePoint_16> routePoints) {
		mRoutePoints = routePoints;
	}

	public List<RouteComment_16> getComments() {
		return mComments;
	}

	public void setComments(List<RouteComment_16> comments) {
		mComments = comments;
	}

	/**
	 * On the first call, builds the list from mDates through stringToListOfIntegers; later calls
	 * return that same cached list.
	 */
	public List<Integer> getDatesList() {
		if (mDatesList == null) {
			mDatesList = stringToListOfIntegers(mDates);
		}
		return mDatesList;
	}

	/**
	 * Updates both the list and its string form, so the persisted dates column and JSON follow the
	 * change.
	 */
	public void setDatesList(List<Integer> dates) {
		mDatesList = dates;
		mDates = listOfIntegersToString(dates);
	}

	/**
	 * A route counts as having points only with at least two, which is enough for a distinct start
	 * and end.
	 */
	public boolean hasRoutePoints() {
		return mRoutePoints.size() >= 2;
	}

	public RoutePoint_16 getStartPoint() {
		Func1<RoutePoint_16, Boolean> startPointExist = new Func1<RoutePoint_16, Boolean>() {
			@Override
			public Boolean call(RoutePoint_16 routePoint_16) {
				return routePoint_16.getDeparture() != -1;
			}
		};
		// With at least two points and any departure other than -1, the start is the first point
		// whose departure is zero or more. If every set departure is negative, for example only
		// -5, the result is null. Without any set departure the first point is used; with fewer
		// than two points the result is null.
		if (hasRoutePoints() && FunList.newList(mRoutePoints).exists(startPointExist)) {
			List<RoutePoint_16> list = FunList.newList(mRoutePoints).filter(new Func1<RoutePoint_16, Boolean>() {
				@Override
				public Boolean call(RoutePoint_16 routePoint_16) {
					return routePoint_16.getDeparture() >= 0;
				}
			});
			if (!list.isEmpty()) {
				return list.get(0);
			}
			return null;
		} else if (hasRoutePoints()) {
			return mRoutePoints.get(0);
		}
		return null;
	}

	/**
	 * Returns the first point that is not the start point. For [A with departure -1, B with
	 * departure 600], the start is B, so the end is A.
	 */
	public RoutePoint_16 getEndPoint() {
		final RoutePoint_16 startPoint = getStartPoint();

		if (hasRoutePoints()) {
			List<RoutePoint_16> list = FunList.newList(mRoutePoints).filter(new Func1<RoutePoint_16, Boolean>() {
				@Override
				public Boolean call(RoutePoint_16 routePoint_16) {
					// Compares by reference, so a different point object with the same data still
					// counts as another point.
					return routePoint_16 != startPoint;
				}
			});
			if (!list.isEmpty()) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * Forwards the locale to every route point and does not touch any field of the route itself.
	 */
	public void setLocale(String locale) {
		for (RoutePoint_16 pt : getRoutePoints()) {
			pt.setLocale(locale);
		}
	}

	public RouteStatus getStatus() {
		return mStatus;
	}

	public boolean isSubscriber() {
		return mIsSubscriber;
	}

	public void setSubscriber(boolean isSubscriber) {
		mIsSubscriber = isSubscriber;
	}

	public boolean isMyRoute() {
		return isMyRoute;
	}

	public void setMyRoute(boolean myRoute) {
		isMyRoute = myRoute;
	}

	/**
	 * Replaces only the points, the comments and the owner from card; every other field of this
	 * route keeps its value.
	 */
	public void copyCardFieldsFrom(Route_16 card) {
		// Shallow copy of the lists; a deep copy of the object would be better.
		mRoutePoints = new ArrayList<RoutePoint_16>(card.mRoutePoints);
		mComments = new ArrayList<RouteComment_16>(card.mComments);
		mOwner = new User_16(card.mOwner);
	}

	/**
	 * Map route week day to calendar week day.
	 * <p/>
	 * Route's week day: 6 0 1 2 3 4 5
	 * CalendarWeekDay:  1 2 3 4 5 6 7
	 */
	private static int mapRouteWeekDayToCalendarWeekDay(int routeWeekDay) {
		// Worked through: route day 0 gives (0+1)%7+1 = 2, which is Calendar.MONDAY; route day 6
		// gives 7%7+1 = 1, which is Calendar.SUNDAY.
		return ((routeWeekDay + 1) % 7 + 1);
	}

	/**
	 * Pairs a route with one departure moment in epoch millis. Ordering by time lets a list of
	 * these be sorted chronologically.
	 */
	public static class RouteSchedule implements Comparable<RouteSchedule> {
		public final Route_16 route;
		public final Long time;

		public RouteSchedule(Route_16 r, Long t) {
			route = r;
			time = t;
		}

		@Override
		public int compareTo(RouteSchedule another) {
			return time.compareTo(another.time);
		}
	}

	/**
	 * JSON sample read by getFakeRoute. Keys the class does not map, such as is_reverse, are
	 * dropped because of ignoreUnknown.
	 */
	static final String FAKE_ROUTE = "{\n" +
			"   \"id\":1472,\n" +
			"   \"visible\":true,\n" +
			"   \"is_regular\":true,\n" +
			"   \"date\":\"1969-12-31T23:59:59.000Z\",\n" +
			"   \"dates\":\"0;1;2;3;4;\",\n" +
			"   \"duration\":389,\n" +
			"   \"comment\":\"Епп\",\n" +
			"   \"name\":\"Стоптуссин\",\n" +
			"   \"seat_count\":5,\n" +
			"   \"free_seat_count\":5,\n" +
			"   \"cost\":582,\n" +
			"   \"owner_id\":1387,\n" +
			"   \"is_reverse\":false,\n" +
			"   \"is_deleted\":false,\n" +
			"   \"route_points\":[\n" +
			"      {\n" +
			"         \"id\":2439,\n" +
			"         \"latitude\":60.02553902565087,\n" +
			"         \"longitude\":29.828759618103508,\n" +
			"         \"departure\":810,\n" +
			"         \"name\":\"КАД, г. Санкт-Петербург\",\n" +
			"         \"name_en\":\"KAD, Saint Petersburg\",\n" +
			"         \"locale\":\"ru\",\n" +
			"         \"route_id\":1472\n" +
			"      },\n" +
			"      {\n" +
			"         \"id\":2440,\n" +
			"         \"latitude\":60.003297622755014,\n" +
			"         \"longitude\":29.74176988005638,\n" +
			"         \"departure\":810,\n" +
			"         \"name\":\"Кронштадтское ш. 16, Кронштадт, г. Санкт-Петербург\",\n" +
			"         \"name_en\":\"Kronshtadtskoye sh. 16, Kronshtadt, Saint Petersburg\",\n" +
			"         \"locale\":\"ru\",\n" +
			"         \"route_id\":1472\n" +
			"      }\n" +
			"   ],\n" +
			"   \"owner\":{\n" +
			"      \"id\":1387,\n" +
			"      \"email\":\"driver@mail.example\",\n" +
			"      \"name\":\"Driver\",\n" +
			"      \"mobile_phone\":\"+70000000000\",\n" +
			"      \"gender\":0,\n" +
			"      \"about\":\"Неси меня олень\\nВ свою страну оленью =)\\np.s. ищу попутчика))))\",\n" +
			"      \"rate\":-1,\n" +
			"      \"driving_age\":5,\n" +
			"      \"birthday\":\"1988-03-05T00:00:00.000Z\",\n" +
			"      \"sms_activated\":true,\n" +
			"      \"avatar_url\":\"/uploads/user/avatar/1387/avatar20140619-10381-1rhgtfw.jpg\"\n" +
			"   }\n" +
			"}";

	/**
	 * Parses FAKE_ROUTE through the shared Jackson reader. On an IOException it prints the stack
	 * trace and returns null.
	 */
	public static Route_16 getFakeRoute() {
		Route_16 route = null;
		try {
			route = JacksonShared.getObjectReader(Route_16.class).readValue(FAKE_ROUTE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return route;
	}

	public boolean isFooter() {
		return mIsFooter;
	}

	public void setIsFooter(boolean mIsFooter) {
		this.mIsFooter = mIsFooter;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public void setAvatarUrl(String mAvatarUrl) {
		this.mAvatarUrl = mAvatarUrl;
	}

	public Direction_16 getDirection() {
		return mDirection;
	}

	public void setDirection(Direction_16 mDirection) {
		this.mDirection = mDirection;
	}

	public int getRequestCount() {
		return mRequestCount;
	}

	public void setRequestCount(int mRequestCount) {
		this.mRequestCount = mRequestCount;
	}

	public boolean isRequestSent() {
		return mIsRequestSent;
	}

	public void setRequestSent(boolean mIsRequestSent) {
		this.mIsRequestSent = mIsRequestSent;
	}

	/**
	 * Removes the first companion with a matching id and gives that seat back by incrementing
	 * mFreeSeatCount. It returns false and changes nothing when no id matches.
	 */
	public boolean removeCompanion(int companionId) {
		for (int i = 0; i < mCompanions.size(); i++) {
			if (mCompanions.get(i).getId() == companionId) {
				mCompanions.remove(i);
				mFreeSeatCount++;
				return true;
			}
		}
		return false;
	}

	public FunList<RouteSchedule> getRouteSchedule() {
		final Calendar curTime = Calendar.getInstance();

		// Midnight today in the default time zone: it is built from year, month and day only, so
		// the clock fields are zero.
		Calendar today = new GregorianCalendar(curTime.get(Calendar.YEAR), curTime.get(Calendar.MONTH), curTime.get(Calendar.DAY_OF_MONTH));
		long todayTime = today.getTimeInMillis();

		Map<Integer, Long> days = new HashMap<>();
		// Maps each DAY_OF_WEEK to midnight of its next occurrence in the seven days starting
		// today. Today maps to itself, and on a Wednesday, Monday resolves to five days ahead.
		for (int i = 0; i < 7; ++i) {
			// Resetting to today's midnight before each add keeps the offsets from piling up
			// across iterations.
			today.setTimeInMillis(todayTime);
			today.add(Calendar.DATE, i);
			days.put(today.get(Calendar.DAY_OF_WEEK), today.getTimeInMillis());
		}

		final FunList<RouteSchedule> routesTime = new FunList<>();

		// A regular route yields one entry per listed week day, and a route without a start point
		// yields none.
		if (isRegular()) {
			for (int routeWeekDay : getDatesList()) {
				int calendarWeekDay = mapRouteWeekDayToCalendarWeekDay(routeWeekDay);
				// The loop above covered seven consecutive dates, so every week day from 1 to 7 is
				// present as a key and this lookup finds a value.
				long routeDay = days.get(calendarWeekDay);
				if (getStartPoint() != null) {
					// Departure is taken as minutes past midnight. For example, 540 adds 540 × 60
					// × 1000 = 32,400,000 ms, which is 09:00 on that day.
					routeDay += getStartPoint().getDeparture() * 60 * 1000;
					routesTime.add(new RouteSchedule(this, routeDay));
				}
			}
		} else {
			// A one-off route yields a single entry: its date cut to local midnight, plus the
			// start point's departure offset.
			if (getStartPoint() != null) {
				GregorianCalendar cln = new GregorianCalendar();
				cln.setTimeInMillis(getDate());
				Calendar date = new GregorianCalendar(cln.get(Calendar.YEAR), cln.get(Calendar.MONTH), cln.get(Calendar.DAY_OF_MONTH));
				routesTime.add(new RouteSchedule(this, date.getTimeInMillis() + getStartPoint().getDeparture() * 60 * 1000));
			}
		}
		return routesTime;
	}
}
