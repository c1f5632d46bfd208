/*
 * Maps a server notification from JSON, with numeric type and category codes, text content, sender
 * display fields and four lifecycle times. The sent, read, created and removed times arrive as
 * ISO-8601 strings and are converted into epoch milliseconds by @JsonSetter setters. A missing key
 * leaves its time at 0. Other fields bind directly through field annotations, and the plain
 * setters let code change them after parsing. Notifications sort in descending order of id.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

public class Notification extends PObjectResponse implements Comparable<Notification> {
    /**
     * Named int codes. The block is not in numeric order (18 sits between 3 and 5), so check every
     * value before adding one to avoid reusing a code.
     */
    public static final int TYPE_NEW_REQUEST = 1;
    public static final int TYPE_REQUEST_ACCEPTED = 2;
    public static final int TYPE_REQUEST_REJECTED = 3;
    public static final int TYPE_NEW_REPLY_IN_EVENT_CHAT = 18;
    public static final int TYPE_NEW_FEEDBACK = 5;
    public static final int TYPE_NEW_MESSAGE = 7;
    public static final int TYPE_NEW_RECOMMENDED_ROUTE = 6;
    public static final int TYPE_SYSTEM = 12;
    public static final int TYPE_SOCIAL = 13;
    public static final int TYPE_CUSTOM = 14;
    public static final int TYPE_SUGGEST_CREATE_ROUTE = 16;
    public static final int TYPE_SUGGEST_CONNECT_SOCIAL_PROFILE = 17;
    public static final int TYPE_LIKE = 11;
    public static final int CATEGORY_FRIEND_REGISTERED = 9;

    @JsonProperty("id")
    private int mId;

    @JsonProperty("user_id")
    private int mUserId;

    @JsonProperty("notification_category_id")
    private int mCategoryId;

    @JsonProperty("locale")
    private String mLocale;

    @JsonProperty("content")
    private String mContent;

    @JsonProperty("avatar_url")
    private String mAvatarUrl;

    @JsonProperty("user_name")
    private String mUserName;

    /**
     * These four times have no field annotation; they are only filled through the string setters
     * below.
     */
    private long mSentAt;

    private long mReadAt;

    private long mRemovedAt;

    private long mCreatedAt;

    @JsonProperty("notification_type_id")
    private int mTypeId;

    @JsonProperty("object_id")
    private int mObjectId;

    @JsonProperty("subobject_id")
    private int mSubobjectId;

    /**
     * The annotations above and the setters use their own string literals, not these constants, so
     * renaming a key here does not change the JSON binding.
     */
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String CATEGORY_ID = "notification_category_id";
    public static final String LOCALE = "locale";
    public static final String CONTENT = "content";
    public static final String SENT_AT = "sent_at";
    public static final String READ_AT = "read_at";
    public static final String CREATED_AT = "created_at";
    public static final String REMOVED_AT = "removed_at";
    public static final String TYPE_ID = "notification_type_id";
    public static final String OBJECT_ID = "object_id";
    public static final String SUBOBJECT_ID = "subobject_id";
    public static final String AVATAR_URL = "avatar_url";
    public static final String USER_NAME = "user_name";

    public Notification() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * The sent, read, created and removed setters all convert the same way. Each replaces the
     * stored long, so a key that is absent leaves that time at 0.
     */
    @JsonSetter("sent_at")
    public void setSentAt(String sentAt) {
        this.mSentAt = ISO8601DateUtils.parseISODate(sentAt);
    }

    public long getSentAt() {
        return mSentAt;
    }

    @JsonSetter("read_at")
    public void setReadAt(String readAt) {
        this.mReadAt = ISO8601DateUtils.parseISODate(readAt);
    }

    public long getReadAt() {
        return mReadAt;
    }

    @JsonSetter("created_at")
    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = ISO8601DateUtils.parseISODate(createdAt);
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    @JsonSetter("removed_at")
    public void setRemovedAt(String removedAt) {
        this.mRemovedAt = ISO8601DateUtils.parseISODate(removedAt);
    }

    public long getRemovedAt() {
        return mRemovedAt;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        this.mTypeId = typeId;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        this.mObjectId = objectId;
    }

    public int getSubobjectId() {
        return mSubobjectId;
    }

    public void setSubobjectId(int subobjectId) {
        this.mSubobjectId = subobjectId;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    @Override
    public int compareTo(Notification another) {
        // The order is reversed by comparing another's id with this id: for ids 3 and 7, sorting
        // gives 7 before 3. Integer.compareTo avoids overflow from subtracting ids.
        return Integer.valueOf(another.getId()).compareTo(mId);
    }
}
