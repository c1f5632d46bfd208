/*
 * Base class for stored entities, with a soft-delete flag that is shared by JSON and ORMLite.
 * toString serializes the entity through Jackson. Static helpers turn integer lists into semicolon
 * strings and back, and read JSON values without throwing. Reflection maps @ContentValueProperty
 * fields to ContentValues and Cursor columns. getContentValueFields collects those fields across
 * the class hierarchy for both objectToContentValues and setObjectFieldsByCursor, so writing and
 * reading use the same column names.
 */
package com.obsaria.poputchik.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.obsaria.poputchik.JacksonShared;
import com.obsaria.poputchik.utils.ContentValueProperty;
import com.obsaria.poputchik.utils.Debug;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseEntity implements Parcelable {

    /**
     * The shared key; FeedbackDAO_16 and LikeDAO_16 set this column to mark rows as deleted and
     * filter on it when reading.
     */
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
            // If serialization fails, the exception text takes the place of the JSON.
            s = JacksonShared.getObjectWriter(true).writeValueAsString(this);
        } catch (JsonProcessingException e) {
            s = e.toString();
            e.printStackTrace();
        }
        return getClass().getName() + " : " + s;
    }

    /**
     * For example, [1, 2, 3] becomes "1;2;3;" with a trailing separator; both null and an empty
     * list give "".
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

        if (s != null && s.length() > 0) {
            String[] numbers = s.split(";");
            for (String num : numbers) {
                // "1;2;3;" splits into three numbers because split drops the trailing empty piece;
                // a piece that isn't a number throws NumberFormatException.
                result.add(Integer.parseInt(num));
            }
        }
        return result;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Reads one entity from a JSON object (the old, pre-Jackson 2 entities).
     */
    public static abstract class JSonParser<T> {
        public abstract T getObjectByJson(JSONObject json) throws IOException;
    }

    /**
     * The get*Safe readers log a missing key, or a null object, and return 0, false or null.
     */
    public static int getIntSafe(JSONObject o, String key) {
        int result = 0;
        try {
            // Any failure, including a missing key or a null object, is logged and leaves the
            // default value.
            result = o.getInt(key);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    public static long getLongSafe(JSONObject o, String key) {
        long result = 0;
        try {
            result = o.getLong(key);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    public static double getDoubleSafe(JSONObject o, String key) {
        double result = 0;
        try {
            result = o.getDouble(key);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    public static String getStringSafe(JSONObject o, String key) {
        String result = null;
        try {
            result = o.getString(key);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    public static boolean getBooleanSafe(JSONObject o, String key) {
        boolean result = false;
        try {
            result = o.getBoolean(key);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    /**
     * Through the class's static JSON_PARSER when it has one, otherwise through its Jackson 1
     * annotations. Null when the object can't be read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObjectByJson(Class<T> clazz, JSONObject json) {
        T result = null;
        try {
            Field parser = null;
            try {
                // getField finds only public fields, including inherited ones; a missing field
                // selects the Jackson path.
                parser = clazz.getField("JSON_PARSER");
            } catch (NoSuchFieldException e) {
            }
            if (parser != null) {
                // The field is static, so it is read with a null instance.
                result = ((JSonParser<T>) parser.get(null)).getObjectByJson(json);
            } else {
                // Uses the Jackson 1 ObjectMapper, not the Jackson 2 writer used in toString; the
                // JSON is turned back into text and parsed again.
                result = new ObjectMapper().readValue(json.toString(), clazz);
            }
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    /**
     * The objects of the array under arrayKey; the ones read before a failure, or none.
     */
    public static <T> List<T> getObjectListByJson(Class<T> clazz, JSONObject json, String arrayKey, JSonParser<T> parser) {
        List<T> result = new ArrayList<T>();
        try {
            JSONArray array = json.getJSONArray(arrayKey);
            for (int i = 0; i < array.length(); i++) {
                // A failure at element i keeps elements 0 to i-1; a missing key gives an empty
                // list.
                result.add(parser.getObjectByJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return result;
    }

    /**
     * One new instance per row, read with setObjectFieldsByCursor. The cursor is closed.
     */
    public static <T extends BaseEntity> ArrayList<T> getObjectListByCursor(Class<T> clazz, Cursor cursor) {
        ArrayList<T> result = new ArrayList<T>();
        if (cursor != null) {
            try {
                // An empty cursor gives an empty list, and the cursor is still closed.
                if (cursor.moveToFirst()) {
                    do {
                        T item = clazz.newInstance();
                        item.setObjectFieldsByCursor(cursor);
                        result.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any failure, including a class without an accessible no-argument constructor, is
                // rethrown unchecked after the finally block closes the cursor.
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The @ContentValueProperty fields under their column names; booleans as 1 or 0.
     */
    public ContentValues objectToContentValues() {
        ContentValues cv = new ContentValues();
        try {
            for (Field field : getContentValueFields()) {
                String key = field.getAnnotation(ContentValueProperty.class).value();
                Object value = field.get(this);
                // Null values and other types are skipped; for example, true is stored as 1.
                if (value instanceof Boolean) {
                    cv.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    cv.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    cv.put(key, (Long) value);
                } else if (value instanceof Double) {
                    cv.put(key, (Double) value);
                } else if (value instanceof String) {
                    cv.put(key, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /**
     * Reads the current row (move false) or the next one (move true), then closes the cursor when
     * close is true.
     */
    public void getDataFromCursor(Cursor cursor, boolean move, boolean close) {
        if (cursor != null) {
            // With move set and no next row, nothing is read, but the cursor is still closed when
            // close is true.
            if (!move || cursor.moveToNext()) {
                setObjectFieldsByCursor(cursor);
            }
            if (close) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the @ContentValueProperty fields from the columns of the same names that the row has.
     */
    public void setObjectFieldsByCursor(Cursor cursor) {
        try {
            for (Field field : getContentValueFields()) {
                int index = cursor.getColumnIndex(field.getAnnotation(ContentValueProperty.class).value());
                // Skips columns that the query didn't select, so a narrow projection leaves those
                // fields unchanged.
                if (index == -1) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Only 1 reads as true; 0 and any other stored value give false.
                    field.set(this, cursor.getInt(index) == 1);
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the subclass fields first, then each superclass in turn; setAccessible lets private
     * fields be read and written, and the scan is repeated on every call.
     */
    private List<Field> getContentValueFields() {
        List<Field> result = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ContentValueProperty.class)) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }
}
