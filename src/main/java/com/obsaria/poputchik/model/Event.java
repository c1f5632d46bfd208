/*
 * Maps an event record from JSON, with counters, a location and the current user's routes for the
 * event. Start, end, creation and update times arrive as ISO-8601 strings and are parsed into Long
 * milliseconds only when their getter is first called. Each parsed value is then cached in a field
 * that has no JSON binding. Tags and routes start as empty lists, so getTags, getMyEventRoutes and
 * hasMyRoutes work even when the JSON omits those keys.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.ui.common.UniqueInterface;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event extends PObjectResponse implements UniqueInterface, Comparable<Event> {
    @JsonProperty("id")
    private int mId;

    @JsonProperty("author_id")
    private int mAutorId;

    @JsonProperty("is_outdated")
    private boolean mIsOutdated;

    /**
     * This is bound to the JSON key is_subscriber, so isMyEvent reports that flag.
     */
    @JsonProperty("is_subscriber")
    private boolean mIsMyEvent;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("avatar_url")
    private String mAvatar;

    @JsonProperty("image_url")
    private String mImageUrl;

    @JsonProperty("address")
    private String mAddress;

    @JsonProperty("desc")
    private String mDescription;

    @JsonProperty("tags")
    private FunList<String> mTags = new FunList<>();

    /**
     * Caches the parsed form of mStart; it is null until getStartTime runs.
     */
    private Long mStartTime;

    @JsonProperty("start_at")
    private String mStart;

    /**
     * Defaults to an empty string rather than null, so getEndTime passes the parser empty text
     * when end_at is missing.
     */
    @JsonProperty("end_at")
    private String mEnd = "";

    private Long mEndTime;

    @JsonProperty("created_at")
    private String mCreatedAt;

    private Long mCreatedAtTime;

    @JsonProperty("updated_at")
    private String mUpdatedAt;

    private Long mUpdatedAtTime;

    @JsonProperty("messages_count")
    private int mMessagesCount;

    @JsonProperty("subscribers_count")
    private int mMembersCount;

    @JsonProperty("drivers_count")
    private int mDriversCount;

    @JsonProperty("footers_count")
    private int mFootersCount;

    /**
     * Double.MAX_VALUE stays here when latitude or longitude is absent, and getLocation passes it
     * to LatLng unchanged.
     */
    @JsonProperty("latitude")
    private double mLatitude = Double.MAX_VALUE;

    @JsonProperty("longitude")
    private double mLongitude = Double.MAX_VALUE;

    @JsonProperty("my_routes")
    private FunList<Route> mMyEventRoutes = new FunList<>();

    @Override
    public int getId() {
        return mId;
    }

    public int getAutorId() {
        return mAutorId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatarUrl() {
        return mAvatar;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The null check makes the parse happen once; later calls return the cached Long. The other
     * three time getters follow the same pattern for their own fields.
     */
    public Long getStartTime() {
        if (mStartTime == null) {
            mStartTime = ISO8601DateUtils.parseISODate(mStart);
        }
        return mStartTime;
    }

    public Long getEndTime() {
        if (mEndTime == null) {
            mEndTime = ISO8601DateUtils.parseISODate(mEnd);
        }
        return mEndTime;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public Long getCreatedAtTime() {
        if (mCreatedAtTime == null) {
            mCreatedAtTime = ISO8601DateUtils.parseISODate(mCreatedAt);
        }
        return mCreatedAtTime;
    }

    public Long getUpdatedAtTime() {
        if (mUpdatedAtTime == null) {
            mUpdatedAtTime = ISO8601DateUtils.parseISODate(mUpdatedAt);
        }
        return mUpdatedAtTime;
    }

    public int getMembersCount() {
        return mMembersCount;
    }

    public int getDriversCount() {
        return mDriversCount;
    }

    public int getFootersCount() {
        return mFootersCount;
    }

    public boolean isOutdated() {
        return mIsOutdated;
    }

    public boolean isMyEvent() {
        return mIsMyEvent;
    }

    /**
     * This never meets a null list, because mMyEventRoutes starts as an empty FunList.
     */
    public boolean hasMyRoutes() {
        return !mMyEventRoutes.isEmpty();
    }

    @Override
    public int compareTo(Event another) {
        return 0;
    }

    public FunList<String> getTags() {
        return mTags;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Builds a new LatLng on every call from the raw fields, including the MAX_VALUE sentinel when
     * no coordinates were given.
     */
    public LatLng getLocation() {
        return new LatLng(mLatitude, mLongitude);
    }

    public FunList<Route> getMyEventRoutes() {
        return mMyEventRoutes;
    }

    public interface OnEventClickListener {
        public void onEventClick(Event event);
    }
}
