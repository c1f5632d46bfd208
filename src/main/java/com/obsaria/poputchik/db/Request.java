/*
 * Holds one ride request between two users on a route, filled from a database cursor row, read
 * from or written to a Parcel, and carrying annotations that tie each field to a column name and a
 * JSON key. getRequestType and getOtherUserId read the request from the side of a given user, and
 * compareTo puts the most recently updated requests first. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and setObjectFieldsByCursor expects the
 * same column names the annotations declare.
 */
package com.obsaria.poputchik.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.ContentValueProperty;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Request extends BaseEntity implements Comparable<Request> {

	/**
	 * Rebuilds a Request through the Parcel constructor, so the field order it reads is the one
	 * writeToParcel writes.
	 */
	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
		@Override
		public Request createFromParcel(Parcel source) {
			return new Request(source);
		}

		@Override
		public Request[] newArray(int size) {
			return new Request[size];
		}
	};

	/**
	 * Each constant returns its own screen title from string resources, so callers can label a
	 * list without switching on the type.
	 */
	public enum RequestType {
		INCAMMING {
			@Override
			public String titleString(Context context) {
				return context.getResources().getString(R.string.request_screen_incoming_requests);
			}
		},
		OUTCAMMING {
			@Override
			public String titleString(Context context) {
				return context.getResources().getString(R.string.request_screen_outcamming_requests);
			}
		};

		public abstract String titleString(Context context);
	}

	public Request() {
	}

	/**
	 * Reads id, routeId, fromUserId, toUserId, status, comment, routeName and updatedAt in exactly
	 * the order writeToParcel writes them; reordering one side without the other silently shifts
	 * every later value.
	 */
	public Request(Parcel parcel) {
		mId = parcel.readInt();
		mRouteId = parcel.readInt();
		mFromUserId = parcel.readInt();
		mToUserId = parcel.readInt();
		mStatus = parcel.readString();
		mRequestComment = parcel.readString();
		mRouteName = parcel.readString();
		mUpdatedAt = parcel.readLong();
	}

	/**
	 * The -1 and empty-string defaults remain for any field that no cursor, parcel or setter
	 * overwrites, for example when getDataFromCursor finds no next row.
	 */
	@ContentValueProperty("request_id")
	@JsonProperty("id")
	private int mId = -1;
	@ContentValueProperty("from_user_id")
	@JsonProperty("from_user_id")
	private int mFromUserId = -1;
	@ContentValueProperty("to_user_id")
	@JsonProperty("to_user_id")
	private int mToUserId = -1;
	@ContentValueProperty("comment")
	@JsonProperty("comment")
	private String mRequestComment = "";
	@ContentValueProperty("status")
	@JsonProperty("status")
	private String mStatus = "";
	@ContentValueProperty("route_id")
	@JsonProperty("route_id")
	private int mRouteId = -1;
	@ContentValueProperty("route_name")
	@JsonProperty("route_name")
	private String mRouteName = "";
	@ContentValueProperty("updated_at")
	@JsonProperty("updated_at")
	private long mUpdatedAt = -1;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getFromUserId() {
		return mFromUserId;
	}

	public void setFromUserId(int mFromUserId) {
		this.mFromUserId = mFromUserId;
	}

	public int getToUserId() {
		return mToUserId;
	}

	public void setToUserId(int mToUserId) {
		this.mToUserId = mToUserId;
	}

	public String getComment() {
		return mRequestComment;
	}

	public void setComment(String mRequestComment) {
		this.mRequestComment = mRequestComment;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public int getRouteId() {
		return mRouteId;
	}

	public void setRouteId(int mRouteId) {
		this.mRouteId = mRouteId;
	}

	public String getRouteName() {
		return mRouteName;
	}

	public void setRouteName(String mRouteName) {
		this.mRouteName = mRouteName;
	}

	public void setUpdatedAt(long updateAt) {
		mUpdatedAt = updateAt;
	}

	public long getUpdatedAt() {
		return mUpdatedAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * OUTCAMMING only when the sender is currentUser, so any other request counts as incoming;
	 * with fromUserId 7, user 7 gets OUTCAMMING and user 9 gets INCAMMING. currentUser must not be
	 * null, since it is dereferenced.
	 */
	public RequestType getRequestType(User currentUser) {
		return mFromUserId != currentUser.getId() ? RequestType.INCAMMING : RequestType.OUTCAMMING;
	}

	/**
	 * Field order here is the contract the Parcel constructor depends on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mRouteId);
		dest.writeInt(mFromUserId);
		dest.writeInt(mToUserId);
		dest.writeString(mStatus);
		dest.writeString(mRequestComment);
		dest.writeString(mRouteName);
		dest.writeLong(mUpdatedAt);
	}

	@Override
	public void getDataFromCursor(Cursor c, boolean toNext, boolean needClose) {
		if (c != null) {
			if (toNext) {
				if (c.moveToNext()) {
					setObjectFieldsByCursor(c);
				}
			} else {
				setObjectFieldsByCursor(c);
			}
			if (needClose) {
				c.close();
			}
		}
	}

	/**
	 * Walks every row from the first and returns one Request per row. A null or empty cursor
	 * yields an empty list, and an empty cursor is not closed here; a non-empty one is closed in
	 * the finally block even if a column lookup throws.
	 */
	public static ArrayList<Request> getRequestsFromCursor(Cursor c) {
		ArrayList<Request> result = new ArrayList<Request>();
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			try {
				do {
					Request tmp = new Request();
					// Passing false, false leaves positioning and closing to this loop, so the row
					// is not skipped and the cursor stays open for the next iteration.
					tmp.getDataFromCursor(c, false, false);
					result.add(tmp);
				} while (c.moveToNext());
			} finally {
				c.close();
			}
		}
		return result;
	}

	@Override
	public void setObjectFieldsByCursor(Cursor c) {
		mId = c.getInt(c.getColumnIndexOrThrow("request_id"));
		mFromUserId = c.getInt(c.getColumnIndexOrThrow("from_user_id"));
		mToUserId = c.getInt(c.getColumnIndexOrThrow("to_user_id"));
		mRequestComment = c.getString(c.getColumnIndexOrThrow("comment"));
		mStatus = c.getString(c.getColumnIndexOrThrow("status"));
		mRouteId = c.getInt(c.getColumnIndexOrThrow("route_id"));
		mRouteName = c.getString(c.getColumnIndexOrThrow("route_name"));
		mUpdatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
	}

	/**
	 * Returns the user on the other end: the sender for an incoming request, the recipient for an
	 * outgoing one. For a request from 3 to 5, selected user 5 gets 3 and selected user 3 gets 5.
	 */
	public Integer getOtherUserId(User mSelectedUser) {
		Integer mOtherUserId = -1;
		switch (getRequestType(mSelectedUser)) {
			case INCAMMING:
				mOtherUserId = getFromUserId();
				break;
			case OUTCAMMING:
				mOtherUserId = getToUserId();
				break;
			default:
				mOtherUserId = -1;
		}
		return mOtherUserId;
	}

	/**
	 * Compares with < and > rather than subtracting, so long timestamps cannot overflow an int
	 * result; updatedAt 200 against 100 returns -1, placing 200 first.
	 */
	@Override
	public int compareTo(Request compareObject) {
		// sort by timestamp desc
		return getUpdatedAt() < compareObject.getUpdatedAt() ? 1  :
		       getUpdatedAt() > compareObject.getUpdatedAt() ? -1 : 0;
	}
}
