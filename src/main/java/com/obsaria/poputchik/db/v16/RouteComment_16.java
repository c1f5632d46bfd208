/*
 * Holds one comment on a route, stored in the "routecomment16" table, mapped to JSON, and
 * parcelable. Unlike Request_16, the creation time is kept as the ISO 8601 string in both the
 * database and JSON. A long timestamp is derived from that string on first use and cached in a
 * field that is neither stored nor parcelled. The author object is kept beside its id, and
 * setAuthor, which the JSON "author" key also uses, keeps that id in step. In the parcel format, a
 * presence flag comes before the optional author.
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

/**
 * @apiDefine RouteCommentParam RouteComment
 *
 * @apiSuccess (RouteComment) {Number} id ID.
 * @apiSuccess (RouteComment) {Number} route_id Route ID, foreign key for Route.
 * @apiSuccess (RouteComment) {String} text Comment text.
 * @apiSuccess (RouteComment) {String} created_at Date & time when comment was created, ISO8601 format.
 * @apiSuccess (RouteComment) {Number} author_id Author's ID, foreign key for User.
 * @apiSuccess (RouteComment) {Object} author Author's object.
 *
 */
/**
 * @apiDefine RouteCommentParamImport RouteComment
 *
 * @apiParam (RouteComment) {String} id ID.
 * @apiParam (RouteComment) {String} route_id Route ID, foreign key for Route.
 * @apiParam (RouteComment) {String} text Comment text.
 * @apiParam (RouteComment) {String} created_at Date & time when comment was created, ISO8601 format.
 * @apiParam (RouteComment) {String} author_id Author's ID, foreign key for User.
 * @apiParam (RouteComment) {Object} author Author's object.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "routecomment16")
public class RouteComment_16 extends BaseEntity {
    public static final String ID = "id";
    public static final String ROUTE_ID = "route_id";
    public static final String TEXT = "text";
    public static final String CREATED_AT = "created_at";
    public static final String AUTHOR_ID = "author_id";
    public static final String AUTHOR = "author";

    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int mId = -1;

    @JsonProperty(ROUTE_ID)
    @DatabaseField(columnName = ROUTE_ID)
    private int mRouteId = -1;

    @JsonProperty(TEXT)
    @DatabaseField(columnName = TEXT)
    private String mText = "";

    /**
     * The string form is the stored and transmitted value; getCreatedAt derives the long from it.
     */
    @JsonProperty(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt = "";

    /**
     * Cache for the parsed creation time, where -1 means not yet computed. It is not parcelled or
     * copied, so it is rebuilt from the string after unparcelling or copying.
     */
    @JsonIgnore
    private long mCreatedAtTimestamp = -1;

    @JsonProperty(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    private int mAuthorId = -1;

    /**
     * Not a database column, so a comment loaded from the table has only mAuthorId until setAuthor
     * is called.
     */
    private User_16 mAuthor = null;

    /**
     * Routes JSON's nested author through setAuthor so mAuthorId follows the object.
     */
    @JsonSetter(AUTHOR)
    private void setAuthorFromJson(User_16 author) {
        setAuthor(author);
    }

    /** Parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mRouteId);
        dest.writeString(mText);
        dest.writeString(mCreatedAt);
        dest.writeInt(mAuthorId);
        // A 1 or 0 flag is written first so the reader knows whether an author parcelable follows;
        // the constructor from Parcel checks the same flag.
        dest.writeInt(mAuthor != null ? 1 : 0);
        if (mAuthor != null) {
            dest.writeParcelable(mAuthor, flags);
        }
    }

    /**
     * Repeats the field initializers' values, so every instance starts with -1 ids, empty strings
     * and no author.
     */
    public RouteComment_16(){
        mId = -1;
        mRouteId = -1;
        mText = "";
        mCreatedAt = "";
        mCreatedAtTimestamp = -1;
        mAuthorId = -1;
    }


    public RouteComment_16(Parcel in) {
        mId = -1;
        mRouteId = -1;
        mText = "";
        mCreatedAt = "";
        mCreatedAtTimestamp = -1;
        mAuthorId = -1;

        // Reads in the same order writeToParcel writes; the cached timestamp stays -1 and is
        // parsed again on demand.
        mId = in.readInt();
        mRouteId = in.readInt();
        mText = in.readString();
        mCreatedAt = in.readString();
        mAuthorId = in.readInt();
        if (in.readInt() != 0) {
            mAuthor = in.readParcelable(User_16.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<RouteComment_16> CREATOR = new Parcelable.Creator<RouteComment_16>() {
        @Override
        public RouteComment_16 createFromParcel(Parcel in) {
            return new RouteComment_16(in);
        }

        @Override
        public RouteComment_16[] newArray(int size) {
            return new RouteComment_16[size];
        }
    };

    /**
     * The author is deep-copied through its own copy constructor; the timestamp cache is left at
     * -1 and rebuilt from the copied string.
     */
    public RouteComment_16(RouteComment_16 another) {
        mId = -1;
        mRouteId = -1;
        mText = "";
        mCreatedAt = "";
        mCreatedAtTimestamp = -1;
        mAuthorId = -1;

        mId = another.mId;
        mRouteId = another.mRouteId;
        mText = another.mText;
        mCreatedAt = another.mCreatedAt;
        mAuthorId = another.mAuthorId;
        mAuthor = (another.mAuthor != null ? new User_16(another.mAuthor) : null);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeId) {
        this.mRouteId = routeId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Parses mCreatedAt only while the cache holds -1, then returns the cached value. If parsing
     * itself gives -1, the parse is repeated on each call.
     */
    public long getCreatedAt() {
        if (mCreatedAtTimestamp == -1) {
            mCreatedAtTimestamp = ISO8601DateUtils.parseISODate(mCreatedAt);
        }
        return mCreatedAtTimestamp;
    }

    /**
     * Sets both forms together so the string and the cached long agree.
     */
    public void setCreatedAt(long timestamp) {
        mCreatedAtTimestamp = timestamp;
        mCreatedAt = ISO8601DateUtils.makeISODate(timestamp);
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        this.mAuthorId = authorId;
    }

    @JsonGetter(AUTHOR)
    public User_16 getAuthor() {
        return mAuthor;
    }

    /**
     * A null author resets mAuthorId to -1.
     */
    public void setAuthor(User_16 author) {
        this.mAuthor = author;
        mAuthorId = author != null ? author.getId() : -1;
    }

    /**
     * Sorts by ascending creation time, using getCreatedAt, which may parse and cache the string.
     * A null on either side compares as equal.
     */
    static Comparator<RouteComment_16> sTimestampComparator = new Comparator<RouteComment_16>() {
        @Override
        public int compare(RouteComment_16 lhs, RouteComment_16 rhs) {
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

    public static Comparator<RouteComment_16> getTimestampComparator() {
        return sTimestampComparator;
    }
}
