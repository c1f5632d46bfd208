/*
 * Holds one car make, an integer id and a name, and moves it between four forms: an Android
 * Parcel, a database Cursor row, ContentValues for the car_make table, and a JSON object read
 * through JSON_PARSER. Ordering by name puts unnamed makes first.
 */
package com.obsaria.poputchik.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsaria.poputchik.utils.ContentValueProperty;

import java.io.IOException;
import java.util.Comparator;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONObject;

public class CarMake extends BaseEntity implements Comparable<CarMake> {
    /**
     * Stored in the car_make_id column, not in the table's autoincrement _id, while JSON uses the
     * key "id".
     */
    @ContentValueProperty(DBHelper.KEY_CAR_MAKE_ID)
    @JsonProperty("id")
    private int id;

    @ContentValueProperty(DBHelper.KEY_CAR_MAKE_NAME)
    @JsonProperty("name")
    private String name;

    public CarMake() {
    }
    public CarMake(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written id then name, and the Parcel constructor must read them back in this
        // same order.
        dest.writeInt(id);
        dest.writeString(name);
    }
    public CarMake(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }
    public static final Parcelable.Creator<CarMake> CREATOR = new Parcelable.Creator<CarMake>() {
        @Override
        public CarMake createFromParcel(Parcel source) {
            return new CarMake(source);
        }

        @Override
        public CarMake[] newArray(int size) {
            return new CarMake[size];
        }
    };

    @Override
    public void setObjectFieldsByCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks either
        // column, so the query must select both car_make_id and name.
        id = cursor.getInt(cursor.getColumnIndexOrThrow(DBHelper.KEY_CAR_MAKE_ID));
        name = cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.KEY_CAR_MAKE_NAME));
    }

    @Override
    public ContentValues objectToContentValues() {
        // Only the two data columns are put, which leaves _id for SQLite to assign.
        final ContentValues cv = new ContentValues(2);
        cv.put(DBHelper.KEY_CAR_MAKE_ID, id);
        cv.put(DBHelper.KEY_CAR_MAKE_NAME, name);

        return cv;
    }

    // Makes with empty names sort before named ones; a null make counts as empty.
    @Override
    public int compareTo(CarMake another) {
        final boolean thisEmpty = TextUtils.isEmpty(this.name);
        final boolean otherEmpty = another == null || TextUtils.isEmpty(another.name);
        if (thisEmpty && otherEmpty) {
            return 0;
        }
        else if (thisEmpty && !otherEmpty) {
            return -1;
        }
        else if (!thisEmpty && otherEmpty) {
            return 1;
        }
        else {
            // Reached only when both names are non-empty, so plain case-sensitive String order
            // applies, e.g. "BMW" sorts before "audi".
            return this.name.compareTo(another.name);
        }
    }

    public static Comparator<CarMake> CarMakeComparator = new Comparator<CarMake>() {

        @Override
        public int compare(CarMake lhs, CarMake rhs) {
            return lhs.compareTo(rhs);
        }
    };

    public static final JSonParser<CarMake> JSON_PARSER = new JSonParser<CarMake>() {
        @Override
        public CarMake getObjectByJson(JSONObject data) throws JsonParseException, JsonMappingException, IOException{
            // Reads the JSON keys "id" and "name" through the base parser's helpers instead of the
            // Jackson annotations on the fields.
            final CarMake result = new CarMake();

            result.id = getIntSafe(data, "id");
            result.name = getStringSafe(data, "name");

            return result;
        };
    };
}
