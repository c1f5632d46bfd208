/*
 * A news-feed entry that ORMLite stores as a row of the "news" table and Jackson maps to and from
 * JSON. Each field's column name and JSON key come from the same KEY_FIELD_* constant, so the
 * database schema and the wire format always use identical names. The no-argument constructor
 * serves the mapping libraries, and the full constructor fills every field at once. compareTo
 * orders entries by time, newest first, so sorting a list of them gives a feed order.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.news.NewsType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable(tableName = "news")
public class News implements Comparable<News> {

	/**
	 * Each constant is used both as a column name and as a JSON key. Renaming one changes the
	 * table schema and the JSON format together. NewsDAO also uses KEY_FIELD_TIME inside raw SQL.
	 */
	public static final String KEY_FIELD_ID = "id";
	public static final String KEY_FIELD_TIME = "time";
	public static final String KEY_FIELD_USER_ID = "user_id";
	public static final String KEY_FIELD_USER_GENDER = "user_gender";
	public static final String KEY_FIELD_TYPE = "type";
	public static final String KEY_FIELD_AVATAR_URL = "avatar_url";
	public static final String KEY_FIELD_USER_FIRST_NAME = "user_first_name";
	public static final String KEY_FIELD_USER_LAST_NAME = "user_last_name";
	public static final String KEY_FIELD_ROUTE_SPOT1_NAME = "route_spot1_name";
	public static final String KEY_FIELD_ROUTE_SPOT2_NAME = "route_spot2_name";
	public static final String KEY_FIELD_ROUTE_ID = "route_id";
	public static final String KEY_FIELD_ROUTE_NAME = "route_name";
	public static final String KEY_FIELD_COMMENT_TEXT = "comment_text";
	public static final String KEY_FIELD_FEED_TEXT = "feed_text";
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows. The fields are
	 * then filled in through their annotations.
	 */
	public News(){}

	/**
	 * Assigns every persisted field from its argument, with no checks. Null strings or enums are
	 * stored as given.
	 */
	public News(long id, long time, long userID, com.obsaria.poputchik.common.Gender userGender,
			com.obsaria.poputchik.news.NewsType type, String userAvatarUrl,
			String userFirstName, String userLastName, String routeSpot1Name,
			String routeSpot2Name, long routeId, String routeName,
			String commentText, String feedText) {
		super();
		mId = id;
		mTime = time;
		mUserId = userID;
		this.mUserGendeer = userGender;
		this.mType = type;
		this.mUserAvatarUrl = userAvatarUrl;
		this.mUserFirstName = userFirstName;
		this.mUserLastName = userLastName;
		this.mRouteSpot1Name = routeSpot1Name;
		this.mRouteSpot2Name = routeSpot2Name;
		this.mRouteId = routeId;
		this.mRouteName = routeName;
		this.mCommentText = commentText;
		this.mFeedText = feedText;
	}
	
    /**
     * Primary key of the table, matching the Long id type of NewsDAO.
     */
    @DatabaseField(columnName=KEY_FIELD_ID, id = true)
    @JsonProperty(KEY_FIELD_ID)
    private long mId;
    
    /**
     * Sort key for compareTo, and the column whose maximum NewsDAO.getMaxNewsDate reads.
     */
    @DatabaseField(columnName=KEY_FIELD_TIME)
    @JsonProperty(KEY_FIELD_TIME)
    private long mTime;
    
    @DatabaseField(columnName=KEY_FIELD_USER_ID)
    @JsonProperty(KEY_FIELD_USER_ID)
    private long mUserId;
    
    @DatabaseField(columnName=KEY_FIELD_USER_GENDER)
    @JsonProperty(KEY_FIELD_USER_GENDER)
    private Gender mUserGendeer;
    
    @DatabaseField(columnName=KEY_FIELD_TYPE)
    @JsonProperty(KEY_FIELD_TYPE)
    private NewsType mType;
    
    @DatabaseField(columnName=KEY_FIELD_AVATAR_URL)
    @JsonProperty(KEY_FIELD_AVATAR_URL)
    private String mUserAvatarUrl;

    @DatabaseField(columnName=KEY_FIELD_USER_FIRST_NAME)
    @JsonProperty(KEY_FIELD_USER_FIRST_NAME)
    private String mUserFirstName;

    @DatabaseField(columnName=KEY_FIELD_USER_LAST_NAME)
    @JsonProperty(KEY_FIELD_USER_LAST_NAME)
    private String mUserLastName;
    
    @DatabaseField(columnName=KEY_FIELD_ROUTE_SPOT1_NAME)
    @JsonProperty(KEY_FIELD_ROUTE_SPOT1_NAME)
    private String mRouteSpot1Name;
    
    @DatabaseField(columnName=KEY_FIELD_ROUTE_SPOT2_NAME)
    @JsonProperty(KEY_FIELD_ROUTE_SPOT2_NAME)
    private String mRouteSpot2Name;
    
    @DatabaseField(columnName=KEY_FIELD_ROUTE_ID)
    @JsonProperty(KEY_FIELD_ROUTE_ID)
    private long mRouteId;
    
    @DatabaseField(columnName=KEY_FIELD_ROUTE_NAME)
    @JsonProperty(KEY_FIELD_ROUTE_NAME)
    private String mRouteName;
    
    @DatabaseField(columnName=KEY_FIELD_COMMENT_TEXT)
    @JsonProperty(KEY_FIELD_COMMENT_TEXT)
    private String mCommentText;

    @DatabaseField(columnName=KEY_FIELD_FEED_TEXT)
    @JsonProperty(KEY_FIELD_FEED_TEXT)
    private String mFeedText;

	/**
	 * The parameter is an int widened to long, so ids beyond the int range cannot be set through
	 * this method. The constructor accepts a full long.
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}

	public long getmId() {
		return mId;
	}

	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public long getmUserId() {
		return mUserId;
	}

	/**
	 * Takes an int like setmId, so only int-range user ids can be passed here.
	 */
	public void setmUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public Gender getmUserGender() {
		return mUserGendeer;
	}

	public void setmUserGeder(Gender mUserGeder) {
		this.mUserGendeer = mUserGeder;
	}

	public NewsType getmType() {
		return mType;
	}

	public void setmType(NewsType mType) {
		this.mType = mType;
	}

	public String getmUserAvatarUrl() {
		return mUserAvatarUrl;
	}

	public void setmUserAvatarUrl(String mUserAvatarUrl) {
		this.mUserAvatarUrl = mUserAvatarUrl;
	}

	public String getmUserFirstName() {
		return mUserFirstName;
	}

	public void setmUserFirstName(String mUserFirstName) {
		this.mUserFirstName = mUserFirstName;
	}

	public String getmUserLastName() {
		return mUserLastName;
	}

	public void setmUserLastName(String mUserLastName) {
		this.mUserLastName = mUserLastName;
	}

	public String getmRouteSpot1Name() {
		return mRouteSpot1Name;
	}

	public void setmRouteSpot1Name(String mRouteSpot1Name) {
		this.mRouteSpot1Name = mRouteSpot1Name;
	}

	public String getmRouteSpot2Name() {
		return mRouteSpot2Name;
	}

	public void setmRouteSpot2Name(String mRouteSpot2Name) {
		this.mRouteSpot2Name = mRouteSpot2Name;
	}

	public long getmRouteId() {
		return mRouteId;
	}

	/**
	 * Takes an int, while the field and its getter use long.
	 */
	public void setmRouteId(int mRouteId) {
		this.mRouteId = mRouteId;
	}

	public String getmRouteName() {
		return mRouteName;
	}

	public void setmRouteName(String mRouteName) {
		this.mRouteName = mRouteName;
	}

	public String getmCommentText() {
		return mCommentText;
	}

	public void setmCommentText(String mCommentText) {
		this.mCommentText = mCommentText;
	}

	public String getmFeedText() {
		return mFeedText;
	}

	public void setmFeedText(String mFeedText) {
		this.mFeedText = mFeedText;
	}

	/**
	 * Reversed time comparison. For this.time = 5 and other.time = 9 it returns 1, so this entry
	 * sorts after the newer one. Equal times return 0 regardless of id or content, so a stable
	 * sort keeps their input order.
	 */
	@Override
	public int compareTo(News other) {

		return getmTime() < other.getmTime() 
				? 1: 
				(getmTime() > other.getmTime() ? -1 : 0);      //descending order 
	}

}
