/*
 * Keeps a like record with its id, a user id, the author and the creation time. The time is stored
 * as an ISO 8601 string for the database, JSON and Parcel, and is exposed as a long that is parsed
 * lazily and cached. The author is kept both as a foreign ORMLite object and as a mirrored
 * mAuthorId; setAuthor and the JSON hooks keep the two in step. A static comparator orders any
 * IFeedback by creation time, and Feedback_16 extends this class with text.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "like16")
public class Like_16 extends BaseEntity implements IFeedback {

    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String CREATED_AT = "created_at";
    public static final String AUTHOR = "author";

    @DatabaseField(columnName = ID, id = true)
    @JsonProperty(ID)
    private int mId = -1;

    @DatabaseField(columnName = USER_ID)
    @JsonProperty(USER_ID)
    private int mUserId = -1;

    @DatabaseField(columnName = AUTHOR_ID)
    @JsonProperty(AUTHOR_ID)
    private int mAuthorId = -1;

    @DatabaseField(columnName = CREATED_AT)
    @JsonProperty(CREATED_AT)
    private String mCreatedAt = "";
    
    /**
     * Cache of the parsed mCreatedAt, where -1 means not parsed yet. It is neither stored nor
     * parcelled, so objects that come from the database, JSON, a Parcel or the copy constructor
     * parse the string on their first getCreatedAt call.
     */
    @JsonIgnore
    private long mCreatedAtTimestamp = -1;

    /**
     * A foreign object: the column holds the author's id, and foreignAutoCreate and
     * foreignAutoRefresh let ORMLite create and reload the author row. It has no JsonProperty;
     * JSON goes through setAuthorFromJson and getAuthor instead.
     */
    @DatabaseField(columnName = AUTHOR, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private User_16 mAuthor = null;

    public Like_16() {

    }
    
	/**
	 * author must not be null here because its id is read directly. setCreatedAt fills both the
	 * cached timestamp and the ISO string.
	 */
	public Like_16(int id, int userId, long createdAt, User_16 author) {
		mId = id;
		mUserId = userId;
		setCreatedAt(createdAt);
		mAuthor = author;
		mAuthorId = author.getId();
    }

    /**
     * Reads in the order writeToParcel writes, and Feedback_16 reads its own field after these.
     * The timestamp cache stays -1 and is rebuilt from mCreatedAt on demand.
     */
    public Like_16(Parcel in) {
        mId = in.readInt();
        mUserId = in.readInt();
        mAuthorId = in.readInt();
        mCreatedAt = in.readString();
        mAuthor = (User_16) in.readValue(User_16.class.getClassLoader());
    }

    public Like_16(Like_16 origin) {
        mId = origin.mId;
        mUserId = origin.mUserId;
        mAuthorId = origin.mAuthorId;
        mCreatedAt = origin.mCreatedAt;
        // The author is copied through User_16's copy constructor, and a null author stays null.
        mAuthor = (origin.mAuthor != null) ? new User_16(origin.mAuthor) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeInt(mUserId);
        out.writeInt(mAuthorId);
        out.writeString(mCreatedAt);
        // writeValue accepts a null author, and the matching readValue rebuilds it with User_16's
        // class loader.
        out.writeValue(mAuthor);
    }

    public static final Parcelable.Creator<Like_16> CREATOR = new Parcelable.Creator<Like_16>() {

        public Like_16 createFromParcel(Parcel in) {
            return new Like_16(in);
        }

        public Like_16[] newArray(int size) {
            return new Like_16[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    /**
     * Parses the ISO string once and caches the result. If parsing yields -1, the cache still
     * looks unset and parsing runs again on every call.
     */
    public long getCreatedAt() {
        if (mCreatedAtTimestamp == -1) {
        	mCreatedAtTimestamp = ISO8601DateUtils.parseISODate(mCreatedAt);
        }
        return mCreatedAtTimestamp;
    }

    /**
     * Sets both forms at once so the cached long and the stored string agree.
     */
    public void setCreatedAt(long createdAt) {
    	mCreatedAtTimestamp = createdAt;
        mCreatedAt = ISO8601DateUtils.makeISODate(createdAt);
    }

    /**
     * Jackson sends the author key through setAuthor, so mAuthorId follows the author's id.
     */
    @JsonSetter(AUTHOR)
    private void setAuthorFromJson(User_16 author) {
        setAuthor(author);
    }

    @JsonGetter(AUTHOR)
    public User_16 getAuthor() {
        return mAuthor;
    }

    /**
     * Keeps mAuthorId in step with the author, and a null author resets it to -1.
     */
    public void setAuthor(User_16 author) {
        this.mAuthor = author;
        mAuthorId = (author != null) ? author.getId() : -1;
    }
    
    /**
     * Orders feedback by ascending getCreatedAt; for example, times 100 and 200 compare as -1. If
     * either argument is null the result is 0, so a null counts as equal to everything.
     */
    static Comparator<IFeedback> sTimestampComparator = new Comparator<IFeedback>() {
        @Override
        public int compare(IFeedback o1, IFeedback o2) {
            int retval = 0;
            if ((o1 != null) && (o2 != null)) {
                if (o1.getCreatedAt() > o2.getCreatedAt()) {
                	retval = 1;
                } else if (o1.getCreatedAt() < o2.getCreatedAt()) {
                	retval = -1;
                }
            }
            return retval;
        }
    };
    
    public static Comparator<IFeedback> getTimestampComparator() {
    	return sTimestampComparator;
    }

    @Override
    public boolean isLike() {
        return true;
    }
}
