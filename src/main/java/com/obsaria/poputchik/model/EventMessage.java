/*
 * Represents a message in an event's chat, either loaded from JSON or built locally while the
 * current user sends it. A locally built message takes its author from the session and the current
 * time as its creation time. The caller sets its Status as the send goes through, while
 * JSON-loaded messages stay at OK. Messages order by id, and getDayString formats the send time
 * for display with the author's name for other people's messages.
 */
package com.obsaria.poputchik.model;

import android.content.Context;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.ui.common.UniqueInterface;
import com.obsaria.poputchik.ui.events.EventMessagesAdapter;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

public class EventMessage extends PObjectResponse implements UniqueInterface, Comparable<EventMessage> {

    @JsonProperty("id")
    private int mId;

    @JsonProperty("author")
    private User mAuthor;

    @JsonProperty("text")
    private String mText;

    @JsonProperty("event_id")
    private int mEventId;

    @JsonProperty("to_user_id")
    private Integer mToUserId;

    /**
     * Defaults to OK, so messages from the server count as delivered; only the local constructor
     * or setStatus changes it.
     */
    private Status mStatus = Status.OK;

    private Long mCreatedAt;

    public EventMessage() {
    }

    public EventMessage(final int id,
                         final int eventId,
                         final String text,
                         final Status status,
                         Integer toUserId) {
        this.mId = id;
        // The author is always the signed-in user here, so isMyMsg is true for every locally built
        // message.
        this.mAuthor = PSessionInfo.getInstance().getCurrentUser();
        this.mText = text;
        this.mEventId = eventId;
        this.mStatus = status;
        this.mCreatedAt = Calendar.getInstance().getTimeInMillis();
        this.mToUserId = toUserId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public User getAuthor() {
        return mAuthor;
    }

    public Long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Jackson routes created_at through here, turning the ISO string into epoch milliseconds. A
     * message from JSON without this key keeps mCreatedAt null.
     */
    @JsonSetter("created_at")
    protected void setCreatedAt(String createdAt) {
        this.mCreatedAt = ISO8601DateUtils.parseISODate(createdAt);
    }

    public boolean isMyMsg() {
        return mAuthor.thisIsMe();
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public int getEventId() {
        return mEventId;
    }

    public Integer getToUserId() {
        return mToUserId;
    }

    public String getDayString(Context ctx) {
        String dateFormat;

        // mCreatedAt is unboxed here, so it must be set, either by the constructor or from
        // created_at. The limit is a rolling 86,400,000 ms, not a calendar day: a message sent 3
        // hours ago shows "HH:mm", and one sent 2 days ago shows the day and month as well.
        long delta = System.currentTimeMillis() - mCreatedAt;
        if (delta < 1000 * 60 * 60 * 24) {
            dateFormat = "HH:mm";
        } else {
            dateFormat = "d MMMM HH:mm";
        }

        // Your own messages show only the time; others get "name, time", with User.wrapEmptyName
        // handling a blank author name.
        return (isMyMsg())
                ? new SimpleDateFormat(dateFormat).format(mCreatedAt)
                : String.format("%s, %s", User.wrapEmptyName(ctx, mAuthor.getName()), new SimpleDateFormat(dateFormat).format(mCreatedAt));
    }

    @Override
    public int compareTo(EventMessage another) {
        return COMPARATOR.compare(this, another);
    }

    /**
     * Sorts ascending by id using Integer.compareTo, which avoids the overflow that subtracting
     * ids could cause. compareTo delegates here, so the natural order and this comparator always
     * agree.
     */
    public static final Comparator<EventMessage> COMPARATOR = new Comparator<EventMessage>() {
        @Override
        public int compare(EventMessage lhs, EventMessage rhs) {
            return Integer.valueOf(lhs.getId()).compareTo(rhs.getId());
        }
    };

    public enum Status {
        IN_PROGRESS,
        ERROR,
        OK
    }

    public interface EventMessageController {
        public void onSend(final EventMessagesAdapter adapter, final EventMessage eventMessage);
        public void onResend(final EventMessagesAdapter adapter, final EventMessage eventMessage);
        public void onAvatarClick(final EventMessagesAdapter adapter, final EventMessage eventMessage);
        public void onMessageClick(final EventMessagesAdapter adapter, final EventMessage eventMessage);
    }
}
