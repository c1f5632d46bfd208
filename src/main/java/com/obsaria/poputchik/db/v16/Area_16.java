/*
 * Represents a geographic area that is read from JSON, stored in a local table and passed between
 * Android components as a Parcelable. Jackson fills the annotated fields, and it fills the
 * location through setAreaPoints, which parses the text into a MultiGeoPolygon. Only id, name,
 * belongs-to name and level are database columns, and only these four go through the Parcel and
 * the copy constructor. Tags, the unallocated flag and the location fall back to their defaults
 * when an area is loaded from the table, unparcelled or copied.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsaria.poputchik.api.route.poligons.MultiGeoPolygon;
import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.fun.FunList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "area16")
public class Area_16 extends BaseEntity {

    /**
     * Android uses this to rebuild areas from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Area_16> CREATOR = new Parcelable.Creator<Area_16>() {
        @Override
        public Area_16 createFromParcel(Parcel in) {
            return new Area_16(in);
        }

        @Override
        public Area_16[] newArray(int i) {
            return new Area_16[i];
        }
    };

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String BELONGS_TO_NAME = "belongs_to_name";

    public static final String LEVEL = "level";

    public static final String LOCATION = "location";

    public static final String UNALLOCATED = "is_unallocated";

    public static final String TAGS = "tags";

    /**
     * Stays -1 until JSON, the database or a Parcel supplies an id.
     */
    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int mId = -1;

    @JsonProperty(NAME)
    @DatabaseField(columnName = NAME)
    private String mName = "";

    @JsonProperty(BELONGS_TO_NAME)
    @DatabaseField(columnName = BELONGS_TO_NAME)
    private String mBelongsToName = "";

    @JsonProperty(LEVEL)
    @DatabaseField(columnName = LEVEL)
    private int mLevel = -1;

    /**
     * Not a database column. The empty-array default means an area without tags still gives
     * getTags an array to wrap.
     */
    @JsonProperty(TAGS)
    private String[] mTags = new String[0];

    @JsonProperty(UNALLOCATED)
    private boolean mIsUnallocated;

    /**
     * Has no JsonProperty, so Jackson reaches it only through setAreaPoints. It is null on areas
     * built any other way.
     */
    private MultiGeoPolygon mLocation;

    public Area_16() {
        // Default constructor
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them: int id, name,
     * belongs-to name, then int level.
     */
    public Area_16(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mBelongsToName = in.readString();
        mLevel = in.readInt();
    }

    /**
     * Copies only the four persisted fields. The copy gets empty tags, false for the unallocated
     * flag and a null location.
     */
    public Area_16(Area_16 anotherArea) {
        mId = anotherArea.mId;
        mName = anotherArea.mName;
        mBelongsToName = anotherArea.mBelongsToName;
        mLevel = anotherArea.mLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mName);
        parcel.writeString(mBelongsToName);
        parcel.writeInt(mLevel);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getBelongsToName() {
        return mBelongsToName;
    }

    public void setBelongsToName(String belongsToName) {
        mBelongsToName = belongsToName;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * Empty or null text maps to the shared EMPTY_GEOPOLYGON. Any other text goes to
     * MultiGeoPolygon.parse.
     */
    @JsonSetter(LOCATION)
    public void setAreaPoints(String areaPoints) {
        mLocation = TextUtils.isEmpty(areaPoints) ? MultiGeoPolygon.EMPTY_GEOPOLYGON : MultiGeoPolygon.parse(areaPoints);
    }

    public MultiGeoPolygon getLocation() {
        return mLocation;
    }

    /**
     * Builds a new FunList over the tag array on each call.
     */
    public FunList<String> getTags() {
        return new FunList<String>(mTags);
    }

    public boolean isUnallocated() {
        return mIsUnallocated;
    }

}
