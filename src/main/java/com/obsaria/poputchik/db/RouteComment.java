/*
 * Represents a comment on a route together with its author's id, names and avatar URL, stored in
 * the ORMLite table "routeComments" keyed by the comment id. It can be built from a server JSON
 * object through JSON_PARSER, copied, or passed between components as a Parcel. The KEY_ constants
 * give the column names, the JSON keys read by JSON_PARSER and the route filter used by
 * RouteCommentDAO. getTimestampComparator sorts comments by creation time, oldest first.
 */
package com.obsaria.poputchik.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@DatabaseTable(tableName = "routeComments")
public class RouteComment extends BaseEntity {

	/**
	 * These names serve both as DatabaseField column names and as the keys JSON_PARSER reads, so
	 * renaming one changes the table schema and the expected JSON together; the JsonProperty
	 * strings are separate literals that must be kept in step by hand.
	 */
	public static final String KEY_COMMENT_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_ROUTE_ID = "route_id";
	public static final String KEY_USER_FIRST_NAME = "user_first_name";
	public static final String KEY_USER_LAST_NAME = "user_last_name";
	public static final String KEY_USER_AVATAR_URL = "user_avatar_url";
	public static final String KEY_COMMENT_TEXT = "comment_text";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_UPDATED_AT = "updated_at";
	public static final String KEY_IS_EDITABLE = "is_editable";

	/**
	 * id = true makes this the primary key, so createOrUpdate in RouteCommentDAO replaces a stored
	 * comment with the same id instead of adding a second row.
	 */
	@DatabaseField(columnName = KEY_COMMENT_ID, id = true)
	@JsonProperty("id")
	private int mId;

	@DatabaseField(columnName = KEY_USER_ID)
	@JsonProperty("user_id")
	private int mUserId;

	@DatabaseField(columnName = KEY_ROUTE_ID)
	@JsonProperty("route_id")
	private int mRouteId;

	@DatabaseField(columnName = KEY_USER_FIRST_NAME)
	@JsonProperty("user_first_name")
	private String mUserFirstName;

	@DatabaseField(columnName = KEY_USER_LAST_NAME)
	@JsonProperty("user_last_name")
	private String mUserLastName;

	@DatabaseField(columnName = KEY_USER_AVATAR_URL)
	@JsonProperty("user_avatar_url")
	private String mUserAvatarUrl;

	@DatabaseField(columnName = KEY_COMMENT_TEXT)
	@JsonProperty("comment_text")
	private String mText;

	@DatabaseField(columnName = KEY_CREATED_AT)
	@JsonProperty("created_at")
	private long mCreatedAt;

	@DatabaseField(columnName = KEY_UPDATED_AT)
	@JsonProperty("updated_at")
	private long mUpdatedAt;

	@DatabaseField(columnName = KEY_IS_EDITABLE)
	@JsonProperty("is_editable")
	private boolean isEditable;

	/**
	 * Rebuilds a comment through the Parcel constructor, which reads fields in writeToParcel
	 * order.
	 */
	public static final Parcelable.Creator<RouteComment> CREATOR = new Parcelable.Creator<RouteComment>() {
		@Override
		public RouteComment createFromParcel(Parcel source) {
			return new RouteComment(source);
		}

		@Override
		public RouteComment[] newArray(int size) {
			return new RouteComment[size];
		}
	};

	/**
	 * Reads three ints, four strings and two longs in writeToParcel order, then an int for the
	 * editable flag in which any nonzero value means true.
	 */
	public RouteComment(Parcel source) {
		mId = source.readInt();
		mUserId = source.readInt();
		mRouteId = source.readInt();

		mUserFirstName = source.readString();
		mUserLastName = source.readString();
		mUserAvatarUrl = source.readString();
		mText = source.readString();

		mCreatedAt = source.readLong();
		mUpdatedAt = source.readLong();
		isEditable = source.readInt() != 0;
	}

	/**
	 * ORMLite creates rows through a no-argument constructor, and JSON_PARSER starts from one
	 * before assigning fields directly.
	 */
	public RouteComment() {
		super();
	}

	public RouteComment(int id, int userId, int routeId, String userFirstName, String userLastName,
					    String userAvatarUrl, String text, long createdAt, long updatedAt, boolean editable) {
		mId = id;
		mUserId = userId;
		mRouteId = routeId;

		mUserFirstName = userFirstName;
		mUserLastName = userLastName;
		mUserAvatarUrl = userAvatarUrl;
		mText = text;

		mCreatedAt = createdAt;
		mUpdatedAt = updatedAt;
		isEditable = editable;
	}

	/**
	 * Copies field by field; the String fields share the same instances, which cannot change under
	 * either copy because strings are immutable.
	 */
	public RouteComment(RouteComment toClone) {
		mId = toClone.mId;
		mUserId = toClone.mUserId;
		mRouteId = toClone.mRouteId;

		mUserFirstName = toClone.mUserFirstName;
		mUserLastName = toClone.mUserLastName;
		mUserAvatarUrl = toClone.mUserAvatarUrl;
		mText = toClone.mText;

		mCreatedAt = toClone.mCreatedAt;
		mUpdatedAt = toClone.mUpdatedAt;
		isEditable = toClone.isEditable;
	}

	/**
	 * Builds a new comment and assigns each field from the JSON key held by the matching KEY_
	 * constant through the getIntSafe, getStringSafe, getLongSafe and getBooleanSafe helpers. It
	 * does not consult the JsonProperty annotations, so a renamed key must be changed in both
	 * places.
	 */
	public static final JSonParser<RouteComment> JSON_PARSER = new JSonParser<RouteComment>() {
		@Override
		public RouteComment getObjectByJson(JSONObject json) throws IOException {
			RouteComment comment = new RouteComment();

			comment.mId = getIntSafe(json,KEY_COMMENT_ID);
			comment.mUserId = getIntSafe(json, KEY_USER_ID);
			comment.mRouteId = getIntSafe(json, KEY_ROUTE_ID);

			comment.mUserFirstName = getStringSafe(json, KEY_USER_FIRST_NAME);
			comment.mUserLastName = getStringSafe(json, KEY_USER_LAST_NAME);
			comment.mUserAvatarUrl = getStringSafe(json, KEY_USER_AVATAR_URL);
			comment.mText = getStringSafe(json, KEY_COMMENT_TEXT);

			comment.mCreatedAt = getLongSafe(json, KEY_CREATED_AT);
			comment.mUpdatedAt = getLongSafe(json, KEY_UPDATED_AT);
			comment.isEditable = getBooleanSafe(json, KEY_IS_EDITABLE);

			return comment;
		}
	};

	/**
	 * Orders by createdAt ascending, unlike Request.compareTo which puts the newest first:
	 * createdAt 100 against 200 gives -1, so the older comment comes first. If either side is null
	 * the result is 0, meaning that pair is treated as equal.
	 */
	static Comparator<RouteComment> sTimestampComparator = new Comparator<RouteComment>() {
		@Override
		public int compare(RouteComment lhs, RouteComment rhs) {
			int result = 0;

			if (lhs != null && rhs != null) {
				if (lhs.mCreatedAt > rhs.mCreatedAt) {
					result = 1;
				} else if (lhs.mCreatedAt < rhs.mCreatedAt) {
					result = -1;
				}
			}

			return result;
		}
	};

	public static Comparator<RouteComment> getTimestampComparator() {
		return sTimestampComparator;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The editable flag is written as 1 or 0 and turned back into a boolean by the != 0 test in
	 * the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mId);
		parcel.writeInt(mUserId);
		parcel.writeInt(mRouteId);

		parcel.writeString(mUserFirstName);
		parcel.writeString(mUserLastName);
		parcel.writeString(mUserAvatarUrl);
		parcel.writeString(mText);

		parcel.writeLong(mCreatedAt);
		parcel.writeLong(mUpdatedAt);
		parcel.writeInt(isEditable ? 1 : 0);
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

	public int getRouteId() {
		return mRouteId;
	}

	public void setRouteId(int routeId) {
		mRouteId = routeId;
	}

	public String getUserFirstName() {
		return mUserFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		mUserFirstName = userFirstName;
	}

	public String getUserLastName() {
		return mUserLastName;
	}

	public void setUserLastName(String userLastName) {
		mUserLastName = userLastName;
	}

	public String getUserAvatarUrl() {
		return mUserAvatarUrl;
	}

	public void setUserAvatarUrl(String userAvatarUrl) {
		mUserAvatarUrl = userAvatarUrl;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public long getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(long createdAt) {
		mCreatedAt = createdAt;
	}

	public long getUpdatedAt() {
		return mUpdatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		mUpdatedAt = updatedAt;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean editable) {
		isEditable = editable;
	}
}
