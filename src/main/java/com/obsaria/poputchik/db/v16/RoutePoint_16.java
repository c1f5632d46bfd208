/*
 * Holds one point of a route: its coordinates, departure value, Russian and English names, and
 * locale. It is stored in the "routepoint16" table, mapped to JSON, and parcelable. The id and
 * route id are boxed Integers, so they can be null before being set. They are parcelled with
 * writeValue to carry that null, but the int getters unbox them. A static helper compares two
 * points on chosen groups of fields.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.db.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "routepoint16")
public class RoutePoint_16 extends BaseEntity {
    public static final String ID = "id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String DEPARTURE = "departure";
    public static final String NAME = "name";
    public static final String NAME_EN = "name_en";
    public static final String LOCALE = "locale";
    public static final String ROUTE_ID = "route_id";

    /**
     * Latitude and longitude both start at Double.MAX_VALUE, which is outside any real latitude or
     * longitude range, rather than 0.
     */
    @JsonProperty(LATITUDE)
    @DatabaseField(columnName = LATITUDE)
    private double mLatitude = Double.MAX_VALUE;

    @JsonProperty(LONGITUDE)
    @DatabaseField(columnName = LONGITUDE)
    private double mLongitude = Double.MAX_VALUE;

    @JsonProperty(DEPARTURE)
    @DatabaseField(columnName = DEPARTURE)
    private int mDeparture = -1;

    @JsonProperty(NAME)
    @DatabaseField(columnName = NAME)
    private String mName = "";

    @JsonProperty(NAME_EN)
    @DatabaseField(columnName = NAME_EN)
    private String mNameEn = "";

    @JsonProperty(LOCALE)
    @DatabaseField(columnName = LOCALE)
    private String mLocale = "";

    /**
     * Boxed, so it stays null until set by JSON, the database, a parcel or setId.
     */
    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private Integer mId;

    @JsonProperty(ROUTE_ID)
    @DatabaseField(columnName = ROUTE_ID)
    private Integer mRouteId;

    /** Parcelable implementation */

    public RoutePoint_16() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a marker for null Integers, so an unset id survives the parcel round
        // trip. The field order must match the Parcel constructor.
        dest.writeValue(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mDeparture);
        dest.writeString(mName);
        dest.writeString(mNameEn);
        dest.writeString(mLocale);
        dest.writeValue(mRouteId);
    }

    public RoutePoint_16(Parcel in) {
        // Reads back in exactly the order writeToParcel wrote, including the two nullable Integers
        // at the ends.
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mDeparture = in.readInt();
        mName = in.readString();
        mNameEn = in.readString();
        mLocale = in.readString();
        mRouteId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoutePoint_16> CREATOR = new Parcelable.Creator<RoutePoint_16>() {
        @Override
        public RoutePoint_16 createFromParcel(Parcel in) {
            return new RoutePoint_16(in);
        }

        @Override
        public RoutePoint_16[] newArray(int size) {
            return new RoutePoint_16[size];
        }
    };

    /**
     * A field-by-field copy is enough here: every field is a primitive or an immutable String or
     * Integer.
     */
    public RoutePoint_16(RoutePoint_16 another) {
        mId = another.mId;
        mLatitude = another.mLatitude;
        mLongitude = another.mLongitude;
        mDeparture = another.mDeparture;
        mName = another.mName;
        mNameEn = another.mNameEn;
        mLocale = another.mLocale;
        mRouteId = another.mRouteId;
    }

    /** Accessors */

    public int getId() {
        // Unboxing a null mId throws NullPointerException, so call this only after an id has been
        // assigned; getRouteId has the same rule.
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public int getDeparture() {
        return mDeparture;
    }

    public void setDeparture(int departure) {
        this.mDeparture = departure;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String name_en) {
        this.mNameEn = name_en;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String name_locale) {
        this.mLocale = name_locale;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeId) {
        this.mRouteId = routeId;
    }

    /**
     * Returns false if either point is null; otherwise it starts from true and ANDs in each
     * selected check. With every flag false, any two non-null points match. Coordinates are
     * compared exactly with ==. Names are compared with equals, so p1's name and English name must
     * be non-null when checkNames is set. Example: equal coordinates but different names, with
     * checkCoords true and checkNames false, give true.
     */
    public static boolean haveEqualFields(RoutePoint_16 p1, RoutePoint_16 p2, boolean checkCoords, boolean checkNames, boolean checkDepartureTime) {
        boolean result = false;

        if ((p1 != null) && (p2 != null)) {
            result = true;
            if (checkCoords) {
                result &= ((p1.getLatitude() == p2.getLatitude()) && (p1.getLongitude() == p2.getLongitude()));
            }
            if (checkNames) {
                result &= (p1.getName().equals(p2.getName()) && p1.getNameEn().equals(p2.getNameEn()));
            }
            if (checkDepartureTime) {
                result &= (p1.getDeparture() == p2.getDeparture());
            }
        }

        return result;
    }
}
