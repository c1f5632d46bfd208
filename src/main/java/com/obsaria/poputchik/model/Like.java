/*
 * Records a like from an author to a user and forms the base class for Feedback. The creation time
 * is kept in two forms: the ISO string bound to JSON and a cached Long timestamp. getCreatedAt
 * parses the string lazily, and setCreatedAt updates both forms. The author id follows the author
 * object each time the author is set, including from JSON.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Like extends PObjectResponse implements IFeedback {

    @JsonProperty(ID)
    private int mId = -1;

    @JsonProperty(USER_ID)
    private int mUserId = -1;

    @JsonProperty(AUTHOR_ID)
    private int mAuthorId = -1;

    @JsonProperty(CREATED_AT)
    private String mCreatedAt = "";

    /**
     * Starts null for JSON-built objects and is filled on the first getCreatedAt call. The long
     * constructor sets it directly.
     */
    @JsonIgnore
    private Long mCreatedAtTimestamp;

    private User mAuthor = null;
    /**
     * For JSON
     */
    public Like() {
    }

    /**
     * Sets only the timestamp and leaves mCreatedAt at its empty default. mAuthorId comes from
     * author.getId(), so author must be non-null.
     */
    public Like(int id, int userId, long createdAt, User author) {
        this.mId = id;
        this.mUserId = userId;
        this.mCreatedAtTimestamp = createdAt;
        this.mAuthor = author;
        mAuthorId = author.getId();
    }

    public Like(Like from) {
        this.mId = from.mId;
        this.mUserId = from.mUserId;
        this.mAuthorId = from.mAuthorId;
        this.mCreatedAt = from.mCreatedAt;
        this.mCreatedAtTimestamp = from.mCreatedAtTimestamp;
        // Builds a new User from the source's author through User's copy constructor instead of
        // sharing the reference; a null author stays null.
        this.mAuthor = from.mAuthor != null ? new User(from.mAuthor) : null;
    }

    /**
     * The JSON author key comes through here so that setAuthor also updates mAuthorId. Whether
     * author_id or author wins depends on which key Jackson reads last.
     */
    @JsonSetter(AUTHOR)
    private void setAuthorFromJson(User author) {
        setAuthor(author);
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    @Override
    public int getUserId() {
        return mUserId;
    }

    @Override
    public String getText() {
        return "";
    }


    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        this.mAuthorId = authorId;
    }

    @Override
    public long getCreatedAt() {
        // Parses mCreatedAt once and keeps the result. Later changes to the string alone are not
        // seen, which is why setCreatedAt writes both fields.
        if (mCreatedAtTimestamp == null) {
            mCreatedAtTimestamp = ISO8601DateUtils.parseISODate(mCreatedAt);
        }
        return mCreatedAtTimestamp;
    }

    /**
     * Keeps the two representations in step: for example, setCreatedAt(t) makes getCreatedAt
     * return t and stores its ISO form for JSON output.
     */
    public void setCreatedAt(long time) {
        this.mCreatedAtTimestamp = time;
        this.mCreatedAt = ISO8601DateUtils.makeISODate(time);
    }

    @Override
    @JsonGetter(AUTHOR)
    public User getAuthor() {
        return mAuthor;
    }

    public void setAuthor(User mAuthor) {
        this.mAuthor = mAuthor;
        // A null author resets the id to the -1 default, so mAuthorId never points at an author
        // that has been removed.
        mAuthorId = mAuthor != null ? mAuthor.getId() : -1;
    }

    @Override
    public boolean isLike() {
        return true;
    }

    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String AUTHOR = "author";
    public static final String CREATED_AT = "created_at";
}
