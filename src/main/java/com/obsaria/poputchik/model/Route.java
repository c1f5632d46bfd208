/*
 * Models a trip offered by a user, mapped to and from JSON by Jackson, with its points, seats,
 * cost, companions, requests and status. Several setters derive state: the owner and companion
 * setters decide isMyRoute against the current session user, and the date and week-day setters
 * keep string and parsed forms in step. getDate and getDatesList parse lazily and cache the
 * result. getStartPoint and getEndPoint pick two points from the list, and getRouteSchedule
 * combines the start point with the dates to produce departure times within the coming week.
 */
package com.obsaria.poputchik.model;

import android.text.TextUtils;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.ui.common.UniqueInterface;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Route extends PObjectResponse implements UniqueInterface, Comparable<Route>
{
	public Route()
	{
		super();
	}

	/**
	 * Copies field by field. Points, owner and companions become new objects, while the request
	 * list is a new list holding the same Request objects. The cached date timestamp and week-day
	 * list are not copied and are rebuilt from the copied strings on first use.
	 */
	public Route( Route other )
	{
		mId = other.mId;
		isVisible = other.isVisible;
		isRegular = other.isRegular;
		mDate = other.mDate;
		mDates = other.mDates;
		mDuration = other.mDuration;
		mComment = other.mComment;
		mName = other.mName;
		mOwnerId = other.mOwnerId;
		mSeatCount = other.mSeatCount;
		mFreeSeatCount = other.mFreeSeatCount;
		mCost = other.mCost;
		mRequests = new ArrayList<>( other.mRequests );
		mIsSubscriber = other.mIsSubscriber;
		mStatus = other.mStatus;
		mCreatedAt = other.mCreatedAt;
		mRoutePoints = new ArrayList<>();
		for ( RoutePoint pt : other.mRoutePoints )
		{
			mRoutePoints.add( new RoutePoint( pt ) );
		}

		if ( other.mOwner != null )
		{
			mOwner = new User( other.mOwner );
		}

		mIsFooter = other.mIsFooter;
		mAvatarUrl = other.mAvatarUrl;

		// mCompanions starts empty from its initializer, so the copies are appended to a fresh
		// list.
		for ( User c : other.mCompanions )
		{
			mCompanions.add( new User( c ) );
		}

		mRequestCount = other.mRequestCount;
		mIsRequestSent = other.mIsRequestSent;

		isMyRoute = other.isMyRoute;

		mRelatedCount = other.mRelatedCount;
		mOwnerGender = other.mOwnerGender;
	}

	//region Fields
	public static final String STATUS = "type";
	public static final String ID = "id";
	public static final String VISIBLE = "visible";
	public static final String IS_REGULAR = "is_regular";
	public static final String DATE = "date";
	public static final String DATES = "dates";
	public static final String DURATION = "duration";
	public static final String COMMENT = "comment";
	public static final String NAME = "name";
	public static final String OWNER_ID = "owner_id";
	public static final String OWNER = "owner";
	public static final String COMPANIONS = "companions";
	public static final String SEAT_COUNT = "seat_count";
	public static final String FREE_SEAT_COUNT = "free_seat_count";
	public static final String COST = "cost";
	public static final String ROUTE_POINTS = "route_points";
	public static final String REQUESTS = "requests";
	public static final String REQUESTS_COUNT = "requests_count";
	public static final String IS_REQUEST_SEND = "is_request_send";
	public static final String IS_FOOTER = "is_footer";
	public static final String AVATAR_URL = "owner_avatar_url";
	public static final String OWNER_GENDER = "owner_gender";
	public static final String IS_SUBSCRIBER = "is_subscriber";
	public static final String RELATED_COUNT = "related_count";

	public static final String CREATED_AT = "created_at";

	@JsonProperty( ID )
	private int mId = -1; // ид поездки
	@JsonProperty( VISIBLE )
	private boolean isVisible = true; // поездка активна
	@JsonProperty( IS_REGULAR )
	private boolean isRegular;
	/**
	 * Serialized through getDateInternal and setDateInternal; getDate parses it into
	 * mDateTimestamp.
	 */
	private String mDate = ""; // дата поездки если она разовая
	/**
	 * -1 means the date string has not been parsed yet.
	 */
	@JsonIgnore
	private long mDateTimestamp = -1;
	@JsonProperty( DATES )
	private String mDates = ""; // массив дней недели для регулярной поездки
	@JsonProperty( DURATION )
	private int mDuration = -1; // продолжительность поездки
	@JsonProperty( COMMENT )
	private String mComment = ""; // описание поездки
	@JsonProperty( NAME )
	private String mName = ""; // название поездки если есть
	private int mOwnerId = -1; // ид владельца
	@JsonProperty( ROUTE_POINTS )
	private List<RoutePoint> mRoutePoints = new ArrayList<>();
	@JsonProperty( SEAT_COUNT )
	private int mSeatCount = 1; // количество пассажиров
	@JsonProperty( FREE_SEAT_COUNT )
	private int mFreeSeatCount = 1; // количество свободных мест
	@JsonProperty( COST )
	private int mCost = -1; // стоимость поездки
	private List<User> mCompanions = new ArrayList<>();
	@JsonProperty( REQUESTS )
	private List<Request> mRequests = new ArrayList<>();
	@JsonProperty( IS_FOOTER )
	private boolean mIsFooter = true;
	@JsonProperty( AVATAR_URL )
	private String mAvatarUrl = "";
	@JsonProperty( OWNER_GENDER )
	private int mOwnerGender = -1;

	@JsonProperty( IS_SUBSCRIBER )
	private boolean mIsSubscriber = false;
	@JsonProperty( RELATED_COUNT )
	private int mRelatedCount = 0;

	private long mCreatedAt = -1;

	/**
	 * Stays active when the JSON has no type key.
	 */
	private RouteStatus mStatus = RouteStatus.ROUTE_ACTIVE;

	/**
	 * Parsed form of mDates, built on the first call to getDatesList.
	 */
	@JsonIgnore
	private List<Integer> mDatesList;
	/**
	 * Whether the current session user owns or travels on this route; it is set by setOwnerId,
	 * setOwner and setCompanions.
	 */
	private boolean isMyRoute;

	@JsonGetter( OWNER_ID )
	public int getOwnerId()
	{
		return mOwnerId;
	}

	/**
	 * Recomputes isMyRoute by comparing the owner id with the session user's id.
	 */
	@JsonSetter( OWNER_ID )
	public void setOwnerId( int ownerId )
	{
		mOwnerId = ownerId;
		isMyRoute = mOwnerId == PSessionInfo.getInstance().getCurrentUserId();
	}

	private User mOwner;

	@JsonGetter( OWNER )
	public User getOwner()
	{
		return mOwner;
	}

	/**
	 * Replaces isMyRoute outright, so running after setCompanions can turn off a true value set by
	 * a matching companion. A null owner gives owner id -1.
	 */
	@JsonSetter( OWNER )
	public void setOwner( User owner )
	{
		mOwner = owner;

		mOwnerId = ( owner != null ) ? owner.getId() : -1;
		isMyRoute = mOwnerId == PSessionInfo.getInstance().getCurrentUserId();
	}

	public List<Request> getRequests()
	{
		return mRequests;
	}

	@JsonGetter( COMPANIONS )
	public List<User> getCompanions()
	{
		return mCompanions;
	}

	/**
	 * Null leaves the current list in place. A companion matching the session user sets isMyRoute
	 * to true; no match leaves the flag as it was rather than clearing it.
	 */
	@JsonSetter( COMPANIONS )
	public void setCompanions( List<User> companions )
	{
		int myId = PSessionInfo.getInstance().getCurrentUserId();

		if ( companions != null )
		{
			mCompanions = companions;

			for ( User user : mCompanions )
			{
				if ( user.getId() == myId )
				{
					isMyRoute = true;
					break;
				}
			}
		}
	}

	//endregion

	@JsonSetter( Route.CREATED_AT )
	public void setCreatedAt( String createdAt )
	{
		mCreatedAt = ISO8601DateUtils.parseISODate( createdAt );
	}

	@JsonGetter( Route.CREATED_AT )
	public long getCreatedAt()
	{
		return mCreatedAt;
	}

	/**
	 * The JSON key "type" carries a numeric status string, which RouteStatus.parse maps to the
	 * enum.
	 */
	@JsonSetter( STATUS )
	private void setStatus( String intStatusStr )
	{
		mStatus = RouteStatus.parse( intStatusStr );
	}

	@JsonGetter( DATE )
	private String getDateInternal()
	{
		return mDate;
	}

	@JsonSetter( DATE )
	private void setDateInternal( String date )
	{
		mDate = date;
	}

	@Override
	public int getId()
	{
		return mId;
	}

	public void setId( int id )
	{
		mId = id;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible( boolean visible )
	{
		isVisible = visible;
	}

	public boolean isRegular()
	{
		return isRegular;
	}

	public void setRegular( boolean regular )
	{
		isRegular = regular;
	}

	/**
	 * Parses mDate on the first call and caches the result; later calls return the cached value.
	 */
	public long getDate()
	{
		if ( mDateTimestamp == -1 ) mDateTimestamp = ISO8601DateUtils.parseISODate( mDate );

		return mDateTimestamp;
	}

	/**
	 * Writes both the timestamp and its ISO string, so getDate returns this value without
	 * reparsing.
	 */
	public void setDate( long date )
	{
		mDateTimestamp = date;
		mDate = ISO8601DateUtils.makeISODate( mDateTimestamp );
	}

	public String getDates()
	{
		return mDates;
	}

	public void setDates( String dates )
	{
		mDates = dates;
	}

	public int getDuration()
	{
		return mDuration;
	}

	public void setDuration( int duration )
	{
		mDuration = duration;
	}

	public String getComment()
	{
		return mComment;
	}

	public void setComment( String comment )
	{
		mComment = comment;
	}

	public String getName()
	{
		return mName;
	}

	public void setName( String name )
	{
		mName = name;
	}

	public int getSeatCount()
	{
		return mSeatCount;
	}

	public void setSeatCount( Integer seatCount )
	{
		mSeatCount = seatCount;
	}

	public int getFreeSeatCount()
	{
		return mFreeSeatCount;
	}

	public void setFreeSeatCount( int freeSeatCount )
	{
		mFreeSeatCount = freeSeatCount;
	}

	public int getCost()
	{
		return mCost;
	}

	public void setCost( Integer cost )
	{
		mCost = cost;
	}

	public List<RoutePoint> getRoutePoints()
	{
		return mRoutePoints;
	}

	public void setRoutePoints( List<RoutePoint> routePoints )
	{
		mRoutePoints = routePoints;
	}

	/**
	 * Parses mDates on the first call and keeps the list; setDatesList replaces both the list and
	 * the string.
	 */
	public List<Integer> getDatesList()
	{
		if ( mDatesList == null )
			mDatesList = Utils.stringToListOfIntegers( mDates );

		return mDatesList;
	}

	public void setDatesList( List<Integer> dates )
	{
		mDatesList = dates;
		mDates = Utils.listOfIntegersToString( mDatesList );
	}

	/**
	 * A route needs at least two points to have a start and an end; with fewer, both point getters
	 * return null.
	 */
	public boolean hasRoutePoints()
	{
		return mRoutePoints.size() >= 2;
	}

	/**
	 * Picks the first point whose departure is set (not -1), or the first point when none is set.
	 * Example: departures [-1, 480, -1] give the second point.
	 */
	public RoutePoint getStartPoint()
	{
		RoutePoint startPoint = null;

		Func1<RoutePoint, Boolean> startPointExist = new Func1<RoutePoint, Boolean>()
		{
			@Override
			public Boolean call( RoutePoint routePoint )
			{
				return routePoint.getDeparture() != -1;
			}
		};
		if ( hasRoutePoints() && FunList.newList( mRoutePoints ).exists( startPointExist ) )
		{
			final List<RoutePoint> points = FunList.newList( mRoutePoints ).filter( startPointExist );
			if ( !points.isEmpty() ) startPoint = points.get( 0 );
		}
		else if ( hasRoutePoints() )
		{
			startPoint = mRoutePoints.get( 0 );
		}

		return startPoint;
	}

	/**
	 * Returns the first point that is not the start point, compared by reference. With departures
	 * [-1, 480, -1] the start is the second point and the end is the first, so the end need not
	 * follow the start in the list.
	 */
	public RoutePoint getEndPoint()
	{
		RoutePoint endPoint = null;
		final RoutePoint startPoint = getStartPoint();
		if ( hasRoutePoints() )
		{
			final List<RoutePoint> points = FunList.newList( mRoutePoints ).filter( new Func1<RoutePoint, Boolean>()
			{
				@Override
				public Boolean call( RoutePoint routePoint )
				{
					return routePoint != startPoint;
				}
			} );
			if ( !points.isEmpty() ) endPoint = points.get( 0 );
		}

		return endPoint;
	}

	public void setLocale( String locale )
	{
		for ( RoutePoint pt : getRoutePoints() )
		{
			pt.setLocale( locale );
		}
	}

	public RouteStatus getStatus()
	{
		return mStatus;
	}

	public boolean isSubscriber()
	{
		return mIsSubscriber;
	}

	public void setSubscriber( boolean isSubscriber )
	{
		mIsSubscriber = isSubscriber;
	}

	public boolean isMyRoute()
	{
		return isMyRoute;
	}

	public void setMyRoute( boolean isMyRoute )
	{
		this.isMyRoute = isMyRoute;
	}

	public int getRelatedCount()
	{
		return mRelatedCount;
	}

	public void setRelatedCount( int relatedCount )
	{
		mRelatedCount = relatedCount;
	}

	public int getOwnerGender()
	{
		return mOwnerGender;
	}

	public void setOwnerGender( int ownerGender )
	{
		mOwnerGender = ownerGender;
	}

	public enum RouteStatus
	{
		ROUTE_ACTIVE
				{
					@Override
					public int getStatusStringId()
					{
						return R.string.route_status_active;
					}
				},
		ROUTE_DELETE
				{
					@Override
					public int getStatusStringId()
					{
						return R.string.route_status_deleted;
					}
				},
		COMPANION_DELETE
				{
					@Override
					public int getStatusStringId()
					{
						return R.string.route_status_rejected;
					}
				},
		ROUTE_EXPIRED
				{
					@Override
					public int getStatusStringId()
					{
						return R.string.route_status_closed;
					}
				};

		/**
		 * Empty or null text, and any number outside 0 to 3, give ROUTE_ACTIVE; 1 gives
		 * ROUTE_DELETE, 2 COMPANION_DELETE and 3 ROUTE_EXPIRED. Non-numeric text makes
		 * Integer.parseInt throw NumberFormatException.
		 */
		public static RouteStatus parse( String intStr )
		{
			RouteStatus status;
			if ( TextUtils.isEmpty( intStr ) ) status = ROUTE_ACTIVE;
			else
				switch ( Integer.parseInt( intStr ) )
				{
					case 0:
						status = ROUTE_ACTIVE;
						break;
					case 1:
						status = ROUTE_DELETE;
						break;
					case 2:
						status = COMPANION_DELETE;
						break;
					case 3:
						status = ROUTE_EXPIRED;
						break;
					default:
						status = ROUTE_ACTIVE;
				}

			return status;
		}

		public abstract int getStatusStringId();
	}

	/**
	 * Shares the source's RoutePoint objects in a new list and copies its owner through the User
	 * copy constructor; the owner id and isMyRoute are left unchanged.
	 */
	public void copyCardFieldsFrom( Route card )
	{
		mRoutePoints = new ArrayList<>( card.mRoutePoints );
		mOwner = new User( card.mOwner );
	}

	public boolean isFooter()
	{
		return mIsFooter;
	}

	public void setIsFooter( boolean mIsFooter )
	{
		this.mIsFooter = mIsFooter;
	}

	public String getAvatarUrl()
	{
		return mAvatarUrl;
	}

	public void setAvatarUrl( String avatarUrl )
	{
		mAvatarUrl = avatarUrl;
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount( int requestCount )
	{
		mRequestCount = requestCount;
	}

	@JsonProperty( REQUESTS_COUNT )
	private int mRequestCount;

	public boolean isRequestSent()
	{
		return mIsRequestSent;
	}

	public void setRequestSent( boolean isRequestSent )
	{
		mIsRequestSent = isRequestSent;
	}

	@JsonProperty( IS_REQUEST_SEND )
	private boolean mIsRequestSent;

	/**
	 * Removes only the first companion with the given id and frees one seat; when no companion
	 * matches it returns false and changes nothing.
	 */
	public boolean removeCompanion( int userId )
	{
		boolean removed = false;

		for ( int i = 0; i < mCompanions.size(); ++i )
		{
			if ( mCompanions.get( i ).getId() == userId )
			{
				mCompanions.remove( i );

				++mFreeSeatCount;

				removed = true;

				break;
			}
		}

		return removed;
	}

	public interface OnRouteClickListener
	{
		public void onRouteClick( Route route );

		public void onRelatedRoutesClick( Route route );
	}

	/**
	 * Builds a map from Calendar day of week to local midnight for today and the next six days, so
	 * each week day occurs exactly once. Regular routes yield one entry per listed week day: that
	 * day's midnight plus the start point's departure, read as minutes. For example, departure 480
	 * adds 28,800,000 ms, which is 08:00. One-off routes yield one entry for the date's local
	 * midnight plus the departure. Routes without a start point yield an empty list.
	 */
	public FunList<RouteSchedule> getRouteSchedule()
	{
		Calendar curTime = Calendar.getInstance();
		final Calendar today = new GregorianCalendar( curTime.get( Calendar.YEAR ), curTime.get( Calendar.MONTH ), curTime.get( Calendar.DAY_OF_MONTH ) );
		final long todayTime = today.getTimeInMillis();
		final Map<Integer, Long> days = new HashMap<Integer, Long>();
		for ( int i = 0; i < 7; i++ )
		{
			// Resetting to today before adding i keeps each offset relative to today instead of
			// letting the additions accumulate.
			today.setTimeInMillis( todayTime );
			today.add( Calendar.DAY_OF_MONTH, i );

			days.put( today.get( Calendar.DAY_OF_WEEK ), today.getTimeInMillis() );
		}

		final FunList<RouteSchedule> routesTime = new FunList<RouteSchedule>();

		if ( isRegular() )
		{
			for ( final int routeWeekDay : getDatesList() )
			{
				final int calendarWeekDay = mapRouteWeekDayToCalendarWeekDay( routeWeekDay );
				// Every key from 1 to 7 is present, so this lookup finds a value for any mapped
				// week day.
				long routeDay = days.get( calendarWeekDay );
				if ( getStartPoint() != null )
				{
					routeDay += getStartPoint().getDeparture() * 60 * 1000;
					routesTime.add( new RouteSchedule( this, routeDay ) );
				}
			}
		}
		else
		{
			if ( getStartPoint() != null )
			{
				final GregorianCalendar cln = new GregorianCalendar();
				cln.setTimeInMillis( getDate() );
				// Drops the time of day from the stored date and keeps its local year, month and
				// day.
				final Calendar utcDate = new GregorianCalendar( cln.get( Calendar.YEAR ), cln.get( Calendar.MONTH ), cln.get(
						Calendar.DAY_OF_MONTH ) );
				routesTime.add( new RouteSchedule( this, utcDate.getTimeInMillis() + getStartPoint().getDeparture() * 60 * 1000 ) );
			}
		}

		return routesTime;
	}

	/**
	 * Pairs a route with one departure time in milliseconds; ordering compares the times only.
	 */
	public static class RouteSchedule implements Comparable<RouteSchedule>
	{
		public RouteSchedule( Route r, Long t )
		{
			route = r;
			time = t;
		}

		public final Long time;
		public final Route route;

		@Override
		public int compareTo( RouteSchedule another )
		{
			return time.compareTo( another.time );
		}
	}

	// Maps the route's week day numbering to Calendar.DAY_OF_WEEK
	private static int mapRouteWeekDayToCalendarWeekDay( final int routeWeekDay )
	{
		// 0 becomes (1 % 7) + 1 = 2, which is Calendar.MONDAY, and 6 becomes (7 % 7) + 1 = 1,
		// which is Calendar.SUNDAY; 7 wraps to 2, the same as 0.
		return ( ( routeWeekDay + 1 ) % 7 ) + 1;
	}

	/**
	 * Every pair compares as equal, so a stable sort leaves routes in their existing order.
	 */
	@Override
	public int compareTo( Route another )
	{
		return 0;
	}
}
