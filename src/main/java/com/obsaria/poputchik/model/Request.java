/*
 * Holds one request between two users about a route, which Jackson fills from JSON, an Android
 * Parcel rebuilds, or another request copies. Each nested user or route is stored next to its
 * numeric id. The object setters keep the pair in step and write -1 when given null. JSON input
 * for the nested objects goes through private setters that delegate to those public setters.
 * Creation time arrives as an ISO 8601 string, is stored as a long, and drives the timestamp
 * comparator.
 */
package com.obsaria.poputchik.model;

import android.os.Parcel;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Comparator;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Request extends PObjectResponse
{
	public static final String ID = "id";
	public static final String FROM_USER_ID = "from_user_id";
	public static final String TO_USER_ID = "to_user_id";
	public static final String ROUTE_ID = "route_id";
	public static final String FROM_USER = "from_user";
	public static final String TO_USER = "to_user";
	public static final String ROUTE = "route";
	public static final String STATUS = "status";
	public static final String FROM_USER_COMMENT = "from_user_comment";
	public static final String TO_USER_COMMENT = "to_user_comment";
	public static final String CREATED_AT = "created_at";

	/**
	 * These are the values kept in mStatus; a new request starts at STATUS_AWAITING because an
	 * unset int field is 0.
	 */
	public static final int STATUS_AWAITING = 0;
	public static final int STATUS_ACCEPTED = 1;
	public static final int STATUS_REJECTED = 2;

	@JsonProperty("id")
	private int mId = -1;

	@JsonProperty("from_user_id")
	private int mFromUserId = -1;

	@JsonProperty("to_user_id")
	private int mToUserId = -1;

	@JsonProperty("route_id")
	private int mRouteId = -1;

	@JsonProperty("from_user_comment")
	private String mFromUserComment = "";

	@JsonProperty("to_user_comment")
	private String mToUserComment = "";

	/**
	 * Creation time as parsed by ISO8601DateUtils; it stays -1 until setCreatedAt runs or a
	 * constructor supplies it.
	 */
	private long mCreatedAt = -1;

	private int mStatus;

	private User mFromUser;
	private User mToUser;
	private Route mRoute;

	public Request()
	{
		super();
	}

	/**
	 * Both users are dereferenced for their ids, so they must not be null, while a null route
	 * gives route id -1. Status is left at 0, which is STATUS_AWAITING.
	 */
	public Request( int id, User fromUser, User toUser, Route route, String comment, long createdAt )
	{
		mId = id;
		mFromUser = fromUser;
		mFromUserId = fromUser.getId();
		mToUser = toUser;
		mToUserId = toUser.getId();
		mRoute = route;
		mRouteId = ( route != null ) ? route.getId() : -1;
		mFromUserComment = comment;
		mCreatedAt = createdAt;
	}

	/**
	 * Fields are read in a fixed order that must match the order they were written to the parcel,
	 * or every later value is misread; the nested objects come last and may be null.
	 */
	public Request( Parcel in )
	{
		mId = in.readInt();
		mFromUserId = in.readInt();
		mToUserId = in.readInt();
		mRouteId = in.readInt();
		mFromUserComment = in.readString();
		mToUserComment = in.readString();
		mCreatedAt = in.readLong();
		mStatus = in.readInt();

		mFromUser = ( User ) in.readValue( User.class.getClassLoader() );
		mToUser = ( User ) in.readValue( User.class.getClassLoader() );
		mRoute = ( Route ) in.readValue( Route.class.getClassLoader() );
	}

	/**
	 * Makes a deep copy: nested users and route are duplicated through their own copy
	 * constructors, so editing the copy leaves the source untouched, and nulls stay null.
	 */
	public Request( Request other )
	{
		mId = other.mId;
		mFromUserId = other.mFromUserId;
		mToUserId = other.mToUserId;
		mRouteId = other.mRouteId;
		mFromUserComment = other.mFromUserComment;
		mToUserComment = other.mToUserComment;
		mCreatedAt = other.mCreatedAt;
		mStatus = other.mStatus;
		mFromUser = other.mFromUser != null ? new User( other.mFromUser ) : null;
		mToUser = other.mToUser != null ? new User( other.mToUser ) : null;
		mRoute = other.mRoute != null ? new Route( other.mRoute ) : null;
	}

	@JsonSetter( Request.CREATED_AT )
	public void setCreatedAt( String createdAt )
	{
		mCreatedAt = ISO8601DateUtils.parseISODate( createdAt );
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus( int status )
	{
		mStatus = status;
	}

	/**
	 * Jackson hands the nested objects here so that the public setters also update the matching id
	 * fields.
	 */
	@JsonSetter( FROM_USER )
	private void setFromUserFromJson( User fromUser )
	{
		setFromUser( fromUser );
	}

	@JsonSetter( TO_USER )
	private void setToUserFromJson( User toUser )
	{
		setToUser( toUser );
	}

	@JsonSetter( ROUTE )
	private void setRouteFromJson( Route route )
	{
		setRoute( route );
	}

	public int getId()
	{
		return mId;
	}

	public void setId( int mId )
	{
		this.mId = mId;
	}

	public int getFromUserId()
	{
		return mFromUserId;
	}

	public void setFromUserId( int fromUserId )
	{
		mFromUserId = fromUserId;
	}

	public int getToUserId()
	{
		return mToUserId;
	}

	public void setToUserId( int toUserId )
	{
		mToUserId = toUserId;
	}

	public int getRouteId()
	{
		return mRouteId;
	}

	public void setRouteId( int routeId )
	{
		mRouteId = routeId;
	}

	public String getFromUserComment()
	{
		return mFromUserComment;
	}

	public void setFromUserComment( String fromUserComment )
	{
		mFromUserComment = fromUserComment;
	}

	public String getToUserComment()
	{
		return mToUserComment;
	}

	public void setToUserComment( String toUserComment )
	{
		mToUserComment = toUserComment;
	}

	@JsonGetter( Request.CREATED_AT )
	public long getCreatedAt()
	{
		return mCreatedAt;
	}

	@JsonGetter( Request.FROM_USER )
	public User getFromUser()
	{
		return mFromUser;
	}

	/**
	 * Keeps mFromUserId in step with the object; null clears it to -1.
	 */
	public void setFromUser( User fromUser )
	{
		mFromUser = fromUser;
		mFromUserId = ( fromUser != null ) ? fromUser.getId() : -1;
	}

	@JsonGetter( Request.TO_USER )
	public User getToUser()
	{
		return mToUser;
	}

	public void setToUser( User toUser )
	{
		mToUser = toUser;
		mToUserId = ( toUser != null ) ? toUser.getId() : -1;
	}

	@JsonGetter( ROUTE )
	public Route getRoute()
	{
		return mRoute;
	}

	public void setRoute( Route route )
	{
		mRoute = route;
		mRouteId = ( route != null ) ? route.getId() : -1;
	}

	/**
	 * Returns the participant who is not the given user. For from-user 5 and to-user 9, passing 5
	 * yields the to-user and passing 9 yields the from-user. Any id that is not the from-user's,
	 * even one matching neither side, yields the from-user.
	 */
	public User getOtherUser( int currentUserId )
	{
		return ( currentUserId != getFromUser().getId() ) ? getFromUser() : getToUser();
	}

	/**
	 * Orders requests by creation time, oldest first; when either side is null the pair compares
	 * as equal.
	 */
	static Comparator<Request> sTimestampComparator = new Comparator<Request>()
	{
		@Override
		public int compare( Request lhs, Request rhs )
		{
			int result = 0;
			if ( lhs != null && rhs != null )
			{
				if ( lhs.getCreatedAt() > rhs.getCreatedAt() ) result = 1;
				else if ( lhs.getCreatedAt() < rhs.getCreatedAt() ) result = -1;
			}
			return result;
		}
	};

	public static Comparator<Request> getTimestampComparator()
	{
		return sTimestampComparator;
	}

	public interface OnRequestClickListener
	{
		public void onRequestClick( Request request );
	}
}
