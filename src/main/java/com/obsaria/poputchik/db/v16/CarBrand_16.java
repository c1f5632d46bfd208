/*
 * Represents a car brand that is read from JSON, stored in a local table with id and name columns,
 * and passed in Parcels. Id and name are its whole state, so the Parcel round trip and the copy
 * constructor keep it complete. Brands sort by name, ignoring case.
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

@DatabaseTable(tableName = "carbrand16")
public class CarBrand_16 extends BaseEntity implements Comparable<CarBrand_16> {

    /**
     * Android uses this to rebuild brands from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<CarBrand_16> CREATOR = new Parcelable.Creator<CarBrand_16>() {
        @Override
        public CarBrand_16 createFromParcel(Parcel in) {
            return new CarBrand_16(in);
        }

        @Override
        public CarBrand_16[] newArray(int i) {
            return new CarBrand_16[i];
        }
    };

    public static final String ID = "id";

    public static final String NAME = "name";

    /**
     * Stays -1 until JSON, the database, a Parcel or a constructor sets it.
     */
    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int mId = -1;

    @JsonProperty(NAME)
    @DatabaseField(columnName = NAME)
    private String mName = "";

    public CarBrand_16() {
        // Default constructor
    }

    public CarBrand_16(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Reads id and then name, matching the order that writeToParcel writes them.
     */
    public CarBrand_16(Parcel parcel) {
        mId = parcel.readInt();
        mName = parcel.readString();
    }

    public CarBrand_16(CarBrand_16 anotherCarBrand) {
        mId = anotherCarBrand.mId;
        mName = anotherCarBrand.mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mName);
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

    /**
     * Orders by name without regard to case, so "audi" sorts before "BMW". Two brands with the
     * same name compare as 0 whatever their ids are. A null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(CarBrand_16 another) {
        return getName().compareToIgnoreCase(another.getName());
    }

}
