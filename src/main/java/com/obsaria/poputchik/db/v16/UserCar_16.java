/*
 * Holds one car record tied to a user ID. ORMLite stores it in table usercar16, Jackson fills it
 * from JSON whose keys match the column constants, and it travels between Android components as a
 * Parcel. Each string constant names both the JSON property and the database column, so changing
 * one value renames both. The Parcel constructor and writeToParcel must keep the same field order:
 * id, year, user ID, brand ID, brand name, model name.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.db.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@DatabaseTable(tableName = "usercar16")
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCar_16 extends BaseEntity {

    public static final String USER_ID = "user_id";
    public static final String YEAR = "year";
    public static final String BRAND_ID = "brand_id";
    public static final String BRAND_NAME = "brand_name";
    public static final String MODEL_NAME = "model_name";
    public static final String ID = "id";

    /**
     * Ints start at -1 and strings start empty, so a field that JSON or a constructor never sets
     * keeps these values instead of 0 or null.
     */
    @JsonProperty(YEAR)
    @DatabaseField(columnName = YEAR)
    private int mYear = -1;

    @JsonProperty(USER_ID)
    @DatabaseField(columnName = USER_ID)
    private int mUserId = -1;

    @JsonProperty(BRAND_ID)
    @DatabaseField(columnName = BRAND_ID)
    private int mBrandId = -1;

    @JsonProperty(BRAND_NAME)
    @DatabaseField(columnName = BRAND_NAME)
    private String mBrandName = "";

    @JsonProperty(MODEL_NAME)
    @DatabaseField(columnName = MODEL_NAME)
    private String mModelName = "";

    /**
     * The primary key is a boxed Integer so an unsaved car can have no id, which isDefault tests.
     */
    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private Integer mId;

    /**
     * Jackson and ORMLite build instances by reflection through this no-arg constructor.
     */
    public UserCar_16() {
    }

    public UserCar_16(Parcel in) {
        // readValue reads the type tag that writeValue wrote, so a null id round-trips as null,
        // which readInt could not do.
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mYear = in.readInt();
        mUserId = in.readInt();
        mBrandId = in.readInt();
        mBrandName = in.readString();
        mModelName = in.readString();
    }

    /**
     * Strings are shared by reference, which is harmless because Java Strings are immutable.
     */
    public UserCar_16(UserCar_16 userCar) {
        mId = userCar.mId;
        mYear = userCar.mYear;
        mUserId = userCar.mUserId;
        mBrandId = userCar.mBrandId;
        mBrandName = userCar.mBrandName;
        mModelName = userCar.mModelName;
    }

    public UserCar_16(Integer id, int year, int userId, int brandId, String brandName, String modelName) {
        mId = id;
        mYear = year;
        mUserId = userId;
        mBrandId = brandId;
        mBrandName = brandName;
        mModelName = modelName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeInt(mYear);
        dest.writeInt(mUserId);
        dest.writeInt(mBrandId);
        dest.writeString(mBrandName);
        dest.writeString(mModelName);
    }

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the Parcel
     * constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<UserCar_16> CREATOR = new Parcelable.Creator<UserCar_16>() {
        @Override
        public UserCar_16 createFromParcel(Parcel source) {
            return new UserCar_16(source);
        }

        @Override
        public UserCar_16[] newArray(int size) {
            return new UserCar_16[size];
        }
    };

    /**
     * True while no id is assigned, for example after the no-arg constructor; after setId(5) it
     * returns false.
     */
    public boolean isDefault() {
        return getId() == null;
    }

    public Integer getId() {
        return mId;
    }

    /**
     * The parameter is a primitive int, so this setter cannot put the id back to null.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        this.mBrandId = brandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }
}
