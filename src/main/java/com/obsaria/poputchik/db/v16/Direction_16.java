/*
 * Holds one direction between two named end points, with counts, area ids, a reverse id, a
 * subscription flag and a list of routes. ORMLite stores it in the direction16 table, Jackson
 * reads it from JSON, and Android passes it between components through Parcel. Unset ids default
 * to -1, counts to 0 and strings to an empty string. The routes list is not a table column; it
 * exists only in JSON, the Parcel and the copy constructor. The static containsUnmappedZone check
 * looks at the two end-point names.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsaria.poputchik.db.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Именно это объект хранится в БД
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "direction16")
public class Direction_16 extends BaseEntity {

    /**
     * Lowercase text that containsUnmappedZone searches for inside each lowercased end-point name.
     */
    private static final String UNMAPPED = "размеченная";

    /**
     * Each constant below serves as both the ORMLite column name and the Jackson JSON key of one
     * field, so renaming one changes the table schema and the expected JSON together.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ROUTES = "routes";
    public static final String ROUTES_COUNT = "routes_count";
    public static final String TO_NAME = "to_name";
    public static final String FROM_NAME = "from_name";
    public static final String FROM_AREA_ID = "from_area_id";
    public static final String TO_AREA_ID = "to_area_id";
    public static final String DRIVER_COUNT = "drivers_count";
    public static final String PEDESTRIAN_COUNT = "footers_count";
    public static final String TO_BELONG_TO_NAME = "to_belong_to_name";
    public static final String FROM_BELONG_TO_NAME = "from_belong_to_name";
    public static final String SUBSCRIBERS_COUNT = "subscribers_count";
    public static final String REVERSE_ID = "reverse_id";
    public static final String IS_SUBSCRIBER = "is_subscriber";

    /**
     * The primary key comes from JSON and is not generated by the database; -1 marks an object
     * whose id was never supplied.
     */
    @DatabaseField(id = true, columnName = ID)
    @JsonProperty(ID)
    private int mId = -1;

    @DatabaseField(columnName = NAME)
    @JsonProperty(NAME)
    private String mName = "";

    @DatabaseField(columnName = ROUTES_COUNT)
    @JsonProperty(ROUTES_COUNT)
    private int mRouteCount = 0;

    @DatabaseField(columnName = TO_NAME)
    @JsonProperty(TO_NAME)
    private String mToName = "";

    @DatabaseField(columnName = FROM_NAME)
    @JsonProperty(FROM_NAME)
    private String mFromName = "";

    @DatabaseField(columnName = DRIVER_COUNT)
    @JsonProperty(DRIVER_COUNT)
    private int mDriverCount = 0;

    @DatabaseField(columnName = PEDESTRIAN_COUNT)
    @JsonProperty(PEDESTRIAN_COUNT)
    private int mPedestrianCount = 0;

    /**
     * This field has no DatabaseField, so an object loaded from the table gets only the empty list
     * created here until routes are set.
     */
    @JsonProperty(ROUTES)
    private List<Route_16> mRoutes = new ArrayList<Route_16>();

    @DatabaseField(columnName = TO_AREA_ID)
    @JsonProperty(TO_AREA_ID)
    private int mToAreaId = -1;

    @DatabaseField(columnName = FROM_AREA_ID)
    @JsonProperty(FROM_AREA_ID)
    private int mFromAreaId = -1;

    @DatabaseField(columnName = TO_BELONG_TO_NAME)
    @JsonProperty(TO_BELONG_TO_NAME)
    private String mToBelongToName = "";

    @DatabaseField(columnName = FROM_BELONG_TO_NAME)
    @JsonProperty(FROM_BELONG_TO_NAME)
    private String mFromBelongToName = "";

    @DatabaseField(columnName = SUBSCRIBERS_COUNT)
    @JsonProperty(SUBSCRIBERS_COUNT)
    private int mSubscribersCount = 0;

    /**
     * Like the other ids, it defaults to -1 when no value was supplied.
     */
    @DatabaseField(columnName = REVERSE_ID)
    @JsonProperty(REVERSE_ID)
    private int mReverseId = -1;

    @DatabaseField(columnName = IS_SUBSCRIBER)
    @JsonProperty(IS_SUBSCRIBER)
    private boolean mIsSubscriber = false;

    /**
     * Jackson and ORMLite need this no-argument constructor to build an instance before they fill
     * its fields.
     */
    public Direction_16() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A change to one sequence
     * must be made in the other too, or every later field is read from the wrong position.
     */
    public Direction_16(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mRouteCount = in.readInt();
        mToName = in.readString();
        mFromName = in.readString();
        mDriverCount = in.readInt();
        mPedestrianCount = in.readInt();
        mToAreaId = in.readInt();
        mFromAreaId = in.readInt();
        mToBelongToName = in.readString();
        mFromBelongToName = in.readString();
        mSubscribersCount = in.readInt();
        mReverseId = in.readInt();
        // The boolean travels as an int: 1 means true and any other value means false.
        mIsSubscriber = in.readInt() == 1;
        // readTypedList fills an existing list, so a fresh list is created first; routes come last
        // because writeToParcel writes them last.
        mRoutes = new ArrayList<>();
        in.readTypedList(mRoutes, Route_16.CREATOR);
    }

    /**
     * Copies the field values directly but copies each route through Route_16's copy constructor,
     * so edits to the copy's routes do not reach the origin.
     */
    public Direction_16(Direction_16 origin) {
        mId = origin.mId;
        mName = origin.mName;
        mRouteCount = origin.mRouteCount;
        mToName = origin.mToName;
        mFromName = origin.mFromName;
        mDriverCount = origin.mDriverCount;
        mPedestrianCount = origin.mPedestrianCount;
        mToAreaId = origin.mToAreaId;
        mFromAreaId = origin.mFromAreaId;
        mToBelongToName = origin.mToBelongToName;
        mFromBelongToName = origin.mFromBelongToName;
        mSubscribersCount = origin.mSubscribersCount;
        mReverseId = origin.mReverseId;
        mIsSubscriber = origin.mIsSubscriber;

        mRoutes = new ArrayList<Route_16>();
        // If the origin's route list is null, the copy gets an empty list rather than null.
        if (origin.mRoutes != null) {
            for (Route_16 route : origin.mRoutes) {
                mRoutes.add(new Route_16(route));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen scalar fields and then the route list; this sequence is what the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeString(mName);
        out.writeInt(mRouteCount);
        out.writeString(mToName);
        out.writeString(mFromName);
        out.writeInt(mDriverCount);
        out.writeInt(mPedestrianCount);
        out.writeInt(mToAreaId);
        out.writeInt(mFromAreaId);
        out.writeString(mToBelongToName);
        out.writeString(mFromBelongToName);
        out.writeInt(mSubscribersCount);
        out.writeInt(mReverseId);
        out.writeInt(mIsSubscriber ? 1 : 0);
        out.writeTypedList(mRoutes);
    }

    /**
     * Android calls this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Direction_16> CREATOR = new Parcelable.Creator<Direction_16>() {

        public Direction_16 createFromParcel(Parcel in) {
            return new Direction_16(in);
        }

        public Direction_16[] newArray(int size) {
            return new Direction_16[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * Returns the stored count, which is separate from getRoutes().size(); nothing in this class
     * keeps the two equal.
     */
    public int getRouteCount() {
        return mRouteCount;
    }

    public void setRouteCount(int mRouteCount) {
        this.mRouteCount = mRouteCount;
    }

    public String getToName() {
        return mToName;
    }

    public void setToName(String mToName) {
        this.mToName = mToName;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String mFromName) {
        this.mFromName = mFromName;
    }

    public int getDriverCount() {
        return mDriverCount;
    }

    public void setDriverCount(int mDriverCount) {
        this.mDriverCount = mDriverCount;
    }

    public int getPedestrianCount() {
        return mPedestrianCount;
    }

    public void setPedestrianCount(int mPedestrianCount) {
        this.mPedestrianCount = mPedestrianCount;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter this object.
     */
    public List<Route_16> getRoutes() {
        return mRoutes;
    }

    /**
     * Stores the caller's list itself, so the caller's later changes show up here.
     */
    public void setRoutes(List<Route_16> mRoutes) {
        this.mRoutes = mRoutes;
    }

    public int getToAreaId() {
        return mToAreaId;
    }

    public void setToAreaId(int mToAreaId) {
        this.mToAreaId = mToAreaId;
    }

    public int getFromAreaId() {
        return mFromAreaId;
    }

    public void setFromAreaId(int mFromAreaId) {
        this.mFromAreaId = mFromAreaId;
    }

    public String getToBelongToName() {
        return mToBelongToName;
    }

    public void setToBelongToName(String mToBelongToName) {
        this.mToBelongToName = mToBelongToName;
    }

    public String getFromBelongToName() {
        return mFromBelongToName;
    }

    public void setFromBelongToName(String mFromBelongToName) {
        this.mFromBelongToName = mFromBelongToName;
    }

    public int getSubscriberCount() {
        return mSubscribersCount;
    }

    public void setSubscribersCount(int mSubscribersCont) {
        this.mSubscribersCount = mSubscribersCont;
    }

    public int getReverseId() {
        return mReverseId;
    }

    public void setReverseId(int mReverseId) {
        this.mReverseId = mReverseId;
    }

    public boolean isSubscriber() {
        return mIsSubscriber;
    }

    public void setIsSubscriber(boolean mIsSubscriber) {
        this.mIsSubscriber = mIsSubscriber;
    }


    /**
     * Returns true when either end-point name is non-empty and, once lowercased, contains
     * UNMAPPED; because && binds tighter than ||, each name is tested on its own.
     * TextUtils.isEmpty skips null or empty names, so a direction with both names empty gives
     * false. A null direction throws NullPointerException.
     */
    public static boolean containsUnmappedZone(Direction_16 direction) {
        return !TextUtils.isEmpty(direction.getFromName()) && direction.getFromName().toLowerCase().contains(UNMAPPED) ||
                !TextUtils.isEmpty(direction.getToName()) && direction.getToName().toLowerCase().contains(UNMAPPED);
    }
}
