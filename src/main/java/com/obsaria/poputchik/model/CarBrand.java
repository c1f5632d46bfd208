/*
 * Holds a car make as an id and a display name, read from JSON, rebuilt from a Parcel or copied
 * from another brand. Brands sort by name without regard to case and print as their name. The id
 * -1 marks a placeholder brand that stands for no make chosen.
 */
package com.obsaria.poputchik.model;

import android.content.Context;
import android.os.Parcel;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarBrand extends PObjectResponse implements Comparable<CarBrand> {

    @JsonProperty(ID)
    private int mId = -1;
    @JsonProperty(NAME)
    private String mName = "";

    /**
     * For JSON
     */
    public CarBrand() {
    }

    public CarBrand(int id, String name) {
        this.mId = id;
        this.mName = name;
    }

    /**
     * Reads the int first and then the string, so whatever writes this Parcel must write the id
     * before the name.
     */
    public CarBrand(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
    }

    public CarBrand(CarBrand from) {
        mId = from.mId;
        mName = from.mName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public static final String ID = "id";
    public static final String NAME = "name";

    @Override
    public int compareTo(CarBrand another) {
        // The comparison ignores case, so "audi" and "Audi" compare equal; a null name on either
        // side throws NullPointerException.
        return getName().compareToIgnoreCase(another.getName());
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Builds the placeholder with the sentinel id -1 and a localized label; isFake recognizes it
     * later by that id.
     */
    public static CarBrand getFakeBrand(Context ctx) {
        return new CarBrand(-1, ctx.getString(R.string.profile_edit_car_make_list_make_not_setted));
    }

    public boolean isFake() {
        return mId == -1;
    }
}
