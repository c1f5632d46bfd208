package com.obsaria.poputchik.db;

import android.os.Parcelable;

import com.obsaria.poputchik.JacksonShared;
import com.obsaria.poputchik.utils.Debug;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for stored entities. is_deleted is both the JSON property and the database column used for
 * soft deletes.
 */
public abstract class BaseEntity implements Parcelable {

    public static final String IS_DELETED = "is_deleted";

    private static final String TAG = BaseEntity.class.getSimpleName();
    protected static final Debug debug = new Debug(TAG){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @JsonProperty(IS_DELETED)
    @DatabaseField(columnName = IS_DELETED)
    private boolean mIsDeleted = false;

    @Override
    public String toString() {

        String s;

        try {
            s = JacksonShared.getObjectWriter(true).writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // If serialization fails, the exception text is shown in place of the JSON.
            s = e.toString();
            e.printStackTrace();
        }
        return getClass().getName() + " : " + s;
    }

    /**
     * Each value is followed by ';', e.g. [1, 2] gives "1;2;". A null list gives "".
     */
    protected static String listOfIntegersToString(List<Integer> list) {

        String s;

        if (list == null) {
            s = "";
        } else {
            StringBuilder datesStringBuilder = new StringBuilder();
            
            for (Integer value : list) {
            	datesStringBuilder.append(value).append(';');
            }
            s = datesStringBuilder.toString();
        }
        return s;
    }

    protected static List<Integer> stringToListOfIntegers(String s) {

        List<Integer> result = new ArrayList<Integer>();

        if (s != null) {
            // split drops trailing empty strings, so "1;2;" gives [1, 2]. Null gives an empty
            // list.
            String[] numbers = s.split(";");
            for (String num : numbers) {
                result.add(Integer.parseInt(num));
            }
        }
        return result;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }
}
