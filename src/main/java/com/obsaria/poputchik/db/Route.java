/*
 * Holds one old-API route and moves it between JSON, the local table and Parcels. Jackson fills
 * the fields from the JSON keys, and ContentValueProperty pairs each stored field with its table
 * column. writeToParcel and the Parcel constructor carry every field, comments included, between
 * Android components. The comment list travels only in JSON and Parcels, and the week days are
 * kept as one delimited string that getDatesArray and setDatesArray convert to and from int arrays
 * on demand.
 */
package com.obsaria.poputchik.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsaria.poputchik.utils.ContentValueProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Route of the old (pre-v16) API: two spots with name, coordinates and departure time, a date or
 * regular week days. The columns are DBHelper.KEY_ROUTE_*; the server id is -1 until the route is
 * stored on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Route extends BaseEntity {

	/**
	 * Android rebuilds Routes from a Parcel through this creator, which hands the Parcel to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
		@Override
		public Route createFromParcel(Parcel source) {
			return new Route(source);
		}

		@Override
		public Route[] newArray(int size) {
			return new Route[size];
		}
	};

	/**
	 * Builds a new ObjectMapper on each call and reads the JSON text into a Route; keys the class
	 * doesn't know are skipped, and malformed JSON surfaces as an IOException.
	 */
	public static final JSonParser<Route> JSON_PARSER = new JSonParser<Route>() {
		@Override
		public Route getObjectByJson(JSONObject json) throws IOException {
			return new ObjectMapper().readValue(json.toString(), Route.class);
		}
	};

	@ContentValueProperty(DBHelper.KEY_ROUTE_ROUTE_ID)
	@JsonProperty("id")
	private int mId = -1;
	@ContentValueProperty(DBHelper.KEY_ROUTE_USER_ID)
	@JsonProperty("user_id")
	private int mUserId = -1;
	/**
	 * mUpdatedAt and mDate start at -1 and stay there until JSON, a Parcel or a setter supplies a
	 * value.
	 */
	@ContentValueProperty(DBHelper.KEY_ROUTE_UPDATED_AT)
	@JsonProperty("updated_at")
	private long mUpdatedAt = -1;
	/**
	 * String fields start empty rather than null, so a new Route has no null text; a setter or a
	 * Parcel that carried null can still put null here.
	 */
	@ContentValueProperty(DBHelper.KEY_ROUTE_NAME)
	@JsonProperty("name")
	private String mName = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_COMMENT)
	@JsonProperty("comment")
	private String mComment = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_LOCALE)
	@JsonProperty("locale")
	private String mLocale = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_REGULAR)
	@JsonProperty("regular")
	private boolean mRegular;
	/**
	 * A new route is visible unless JSON, a Parcel or setVisible turns this off.
	 */
	@ContentValueProperty(DBHelper.KEY_ROUTE_VISIBLE)
	@JsonProperty("visible")
	private boolean mVisible = true;
	@ContentValueProperty(DBHelper.KEY_ROUTE_DURATION)
	@JsonProperty("duration")
	private int mDuration;
	@ContentValueProperty(DBHelper.KEY_ROUTE_DATE)
	@JsonProperty("date")
	private long mDate = -1;
	/**
	 * Week days as "1;3;5;".
	 */
	@ContentValueProperty(DBHelper.KEY_ROUTE_DATES)
	@JsonProperty("dates")
	private String mDates = "";

	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT1_NAME)
	@JsonProperty("spot1_name")
	private String mSpot1Name = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT1_NAME_EN)
	@JsonProperty("spot1_name_en")
	private String mSpot1NameEn = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT1_LATITUDE)
	@JsonProperty("spot1_latitude")
	private double mSpot1Latitude;
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT1_LONGITUDE)
	@JsonProperty("spot1_longitude")
	private double mSpot1Longitude;
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT1_DEPARTURE)
	@JsonProperty("spot1_departure")
	private int mSpot1Departure;

	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT2_NAME)
	@JsonProperty("spot2_name")
	private String mSpot2Name = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT2_NAME_EN)
	@JsonProperty("spot2_name_en")
	private String mSpot2NameEn = "";
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT2_LATITUDE)
	@JsonProperty("spot2_latitude")
	private double mSpot2Latitude;
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT2_LONGITUDE)
	@JsonProperty("spot2_longitude")
	private double mSpot2Longitude;
	@ContentValueProperty(DBHelper.KEY_ROUTE_SPOT2_DEPARTURE)
	@JsonProperty("spot2_departure")
	private int mSpot2Departure;

	/**
	 * Only in the JSON, not in the table.
	 */
	@JsonProperty(DBHelper.KEY_ROUTE_COMMENTS)
	private List<RouteComment> mComments = new ArrayList<RouteComment>();

	/**
	 * Jackson builds Routes through this no-arg constructor; fields whose keys are absent from the
	 * JSON keep their initial values.
	 */
	public Route() {
	}

	/**
	 * Copies every field. The comment list becomes a new ArrayList holding the same RouteComment
	 * objects, so adding or removing comments on the copy leaves the source list alone, but a
	 * change inside a shared comment shows in both routes.
	 */
	public Route(Route route) {
		mId = route.mId;
		mUserId = route.mUserId;
		mUpdatedAt = route.mUpdatedAt;
		mName = route.mName;
		mComment = route.mComment;
		mLocale = route.mLocale;
		mRegular = route.mRegular;
		mVisible = route.mVisible;
		mDuration = route.mDuration;
		mDate = route.mDate;
		mDates = route.mDates;
		mSpot1Name = route.mSpot1Name;
		mSpot1NameEn = route.mSpot1NameEn;
		mSpot1Latitude = route.mSpot1Latitude;
		mSpot1Longitude = route.mSpot1Longitude;
		mSpot1Departure = route.mSpot1Departure;
		mSpot2Name = route.mSpot2Name;
		mSpot2NameEn = route.mSpot2NameEn;
		mSpot2Latitude = route.mSpot2Latitude;
		mSpot2Longitude = route.mSpot2Longitude;
		mSpot2Departure = route.mSpot2Departure;
		mComments = new ArrayList<RouteComment>(route.mComments);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Route(Parcel parcel) {
		mId = parcel.readInt();
		mUserId = parcel.readInt();
		mUpdatedAt = parcel.readLong();
		mName = parcel.readString();
		mComment = parcel.readString();
		mLocale = parcel.readString();
		// Booleans cross the Parcel as 1 and 0 ints; any value other than 1 reads back as false.
		mRegular = parcel.readInt() == 1;
		mVisible = parcel.readInt() == 1;
		mDuration = parcel.readInt();
		mDate = parcel.readLong();
		mDates = parcel.readString();
		mSpot1Name = parcel.readString();
		mSpot1NameEn = parcel.readString();
		mSpot1Latitude = parcel.readDouble();
		mSpot1Longitude = parcel.readDouble();
		mSpot1Departure = parcel.readInt();
		mSpot2Name = parcel.readString();
		mSpot2NameEn = parcel.readString();
		mSpot2Latitude = parcel.readDouble();
		mSpot2Longitude = parcel.readDouble();
		mSpot2Departure = parcel.readInt();
		// Fills the empty list that the field initializer created, which runs before this
		// constructor body, so mComments is never null here.
		parcel.readTypedList(mComments, RouteComment.CREATOR);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor one for one. Adding,
		// removing or reordering a field here without the same change there shifts every later
		// value; for example, swapping mId and mUserId would swap the two ids on the receiving
		// side.
		dest.writeInt(mId);
		dest.writeInt(mUserId);
		dest.writeLong(mUpdatedAt);
		dest.writeString(mName);
		dest.writeString(mComment);
		dest.writeString(mLocale);
		dest.writeInt(mRegular ? 1 : 0);
		dest.writeInt(mVisible ? 1 : 0);
		dest.writeInt(mDuration);
		dest.writeLong(mDate);
		dest.writeString(mDates);
		dest.writeString(mSpot1Name);
		dest.writeString(mSpot1NameEn);
		dest.writeDouble(mSpot1Latitude);
		dest.writeDouble(mSpot1Longitude);
		dest.writeInt(mSpot1Departure);
		dest.writeString(mSpot2Name);
		dest.writeString(mSpot2NameEn);
		dest.writeDouble(mSpot2Latitude);
		dest.writeDouble(mSpot2Longitude);
		dest.writeInt(mSpot2Departure);
		// Written as a typed list so the Parcel constructor can read it back with
		// RouteComment.CREATOR.
		dest.writeTypedList(mComments);
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public void setUpdatedAt(long updatedAt) {
		mUpdatedAt = updatedAt;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public String getLocale() {
		return mLocale;
	}

	public void setLocale(String locale) {
		mLocale = locale;
	}

	public boolean isRegular() {
		return mRegular;
	}

	public void setRegular(boolean regular) {
		mRegular = regular;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * Returns -1 when no date has been set or read.
	 */
	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public String getDatesAsString() {
		return mDates;
	}

	public void setDates(String dates) {
		mDates = dates;
	}

	public int[] getDatesArray() {
		// An empty or null mDates gives a zero-length array. Otherwise stringToListOfIntegers
		// turns the stored string into a list, and each Integer is unboxed into the array in the
		// same order.
		List<Integer> list = TextUtils.isEmpty(mDates) ? new ArrayList<Integer>() : stringToListOfIntegers(mDates);
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * dates must not be null, because the for-each loop would throw. The values are boxed into a
	 * list and listOfIntegersToString builds the stored string, which replaces any days stored
	 * before.
	 */
	public void setDatesArray(int[] dates) {
		List<Integer> list = new ArrayList<Integer>();
		for (int day : dates) {
			list.add(day);
		}
		mDates = listOfIntegersToString(list);
	}

	/**
	 * Returns the live list, so changes through it alter this route; setCommentList likewise keeps
	 * the list it is given rather than copying it.
	 */
	public List<RouteComment> getCommentList() {
		return mComments;
	}

	public void setCommentList(List<RouteComment> comments) {
		mComments = comments;
	}

	public String getSpot1Name() {
		return mSpot1Name;
	}

	public void setSpot1Name(String name) {
		mSpot1Name = name;
	}

	public String getSpot1NameEn() {
		return mSpot1NameEn;
	}

	public void setSpot1NameEn(String name) {
		mSpot1NameEn = name;
	}

	public double getSpot1Latitude() {
		return mSpot1Latitude;
	}

	public void setSpot1Latitude(double latitude) {
		mSpot1Latitude = latitude;
	}

	public double getSpot1Longitude() {
		return mSpot1Longitude;
	}

	public void setSpot1Longitude(double longitude) {
		mSpot1Longitude = longitude;
	}

	public int getSpot1Departure() {
		return mSpot1Departure;
	}

	public void setSpot1Departure(int departure) {
		mSpot1Departure = departure;
	}

	public String getSpot2Name() {
		return mSpot2Name;
	}

	public void setSpot2Name(String name) {
		mSpot2Name = name;
	}

	public String getSpot2NameEn() {
		return mSpot2NameEn;
	}

	public void setSpot2NameEn(String name) {
		mSpot2NameEn = name;
	}

	public double getSpot2Latitude() {
		return mSpot2Latitude;
	}

	public void setSpot2Latitude(double latitude) {
		mSpot2Latitude = latitude;
	}

	public double getSpot2Longitude() {
		return mSpot2Longitude;
	}

	public void setSpot2Longitude(double longitude) {
		mSpot2Longitude = longitude;
	}

	public int getSpot2Departure() {
		return mSpot2Departure;
	}

	public void setSpot2Departure(int departure) {
		mSpot2Departure = departure;
	}
}
