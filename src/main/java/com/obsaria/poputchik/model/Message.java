/*
 * Represents a direct chat message with an author, a recipient, a data payload and a type, loaded
 * from JSON or built locally with every field given. created_at is parsed from ISO-8601 into epoch
 * milliseconds through a setter. Send progress is tracked by mIsSent and mIsSentError, which
 * setIsSent changes together. Time and day labels are formatted on first request and cached.
 * Messages order by id.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.text.SimpleDateFormat;

public class Message extends PObjectResponse implements Comparable<Message> {
    @JsonProperty(ID)
    private int mId;

    @JsonProperty(TO_USER_ID)
    private int mToUserId;

    /**
     * Despite the constant's name, AUTHOR is the JSON key "author_id", so this holds the author's
     * numeric id and not a user object.
     */
    @JsonProperty(AUTHOR)
    private int mAuthorId;

    @JsonProperty(DATA)
    private String mData;

    @JsonProperty(TYPE)
    private MessageType mType;

    @JsonProperty(IS_DELIVERED)
    private boolean mIsDelivered;

    private long mCreatedAt;

    /**
     * Starts true, so messages from JSON count as sent; a locally built message gets its value
     * from the constructor.
     */
    private boolean mIsSent = true;

    private boolean mIsSentError;

    private String mTimeString;
    private String mDayString;


    /**
     * For JSON
     */
    public Message() {

    }

    public Message(int id,
                   int toUserId,
                   int authorId,
                   String data,
                   MessageType type,
                   boolean isDelivered,
                   boolean isSent,
                   boolean isSentError,
                   long createdAt
                   ) {
        this.mId = id;
        this.mToUserId = toUserId;
        this.mAuthorId = authorId;
        this.mData = data;
        this.mType = type;
        this.mIsDelivered = isDelivered;
        this.mCreatedAt = createdAt;
        this.mIsSent = isSent;
        this.mIsSentError = isSentError;
    }

    public int getId() {
        return mId;
    }

    public int getToUserId() {
        return mToUserId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public String getData() {
        return mData;
    }

    public MessageType getType() {
        return mType;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public boolean isDelivered() {
        return mIsDelivered;
    }

    public boolean isSent() {
        return mIsSent;
    }

    public boolean isSentError() {
        return mIsSentError;
    }

    public void setIsSent(boolean isSent, boolean isSentError) {
        mIsSent = isSent;
        mIsSentError = isSentError;
    }

    /**
     * Stores epoch milliseconds parsed from the ISO string; without this key, mCreatedAt stays 0.
     */
    @JsonSetter(CREATED_AT)
    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = ISO8601DateUtils.parseISODate(createdAt);
    }

    public long getMessageDay() {
        // Rounds down to a multiple of 86,400,000 ms, which is UTC midnight. For example,
        // 90,000,000 becomes 90,000,000 − 3,600,000 = 86,400,000. The formatters below use the
        // device's default time zone instead, so near midnight the day key and the day label can
        // differ.
        return mCreatedAt - mCreatedAt % (1000 * 60 * 60 * 24);
    }

    @Override
    public int compareTo(Message another) {
        return Integer.valueOf(mId).compareTo(another.getId());
    }

    public enum MessageType {
        text,
    }

    public String getTimeString() {
        if (mTimeString == null) {
            // Formats once and caches the text. If setCreatedAt runs after the first call, this
            // label and the day label keep showing the old time.
            mTimeString = new SimpleDateFormat("HH:mm").format(mCreatedAt);
        }
        return mTimeString;
    }

    public String getDayString() {
        if (mDayString == null) {
            mDayString = new SimpleDateFormat("d MMMM").format(mCreatedAt);
        }
        return mDayString;
    }

    public static final String ID = "id";
    public static final String TO_USER_ID = "to_user_id";
    public static final String AUTHOR = "author_id";
    public static final String DATA = "data";
    public static final String TYPE = "type";
    public static final String CREATED_AT = "created_at";
    public static final String IS_DELIVERED = "is_delivered";
}
