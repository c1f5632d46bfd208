/*
 * Stores a text review in its own feedback16 table, reusing the id, user, author and timestamp
 * fields inherited from Like_16 and adding the text. JSON, ORMLite and Parcel handle it as they
 * handle the parent, with the text placed after the parent's data. isLike returns false, so code
 * holding IFeedback objects can tell reviews from likes.
 */
package com.obsaria.poputchik.db.v16;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "feedback16")
public class Feedback_16 extends Like_16 {

    public static final String TEXT = "text";

    @JsonProperty(TEXT)
    @DatabaseField(columnName = TEXT)
    private String mText = "";

    public Feedback_16() {
    }
    
    public Feedback_16(int id, int userId, long createdAt, User_16 author, String text) {
        super(id, userId, createdAt, author);
        mText = text;
    }

    /**
     * super(in) reads the parent's fields first, matching writeToParcel, which writes the text
     * after them.
     */
    public Feedback_16(Parcel in) {
        super(in);
        mText = in.readString();
    }

    public Feedback_16(Feedback_16 origin) {
        super(origin);
        mText = origin.mText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mText);
    }

    public static final Parcelable.Creator<Feedback_16> CREATOR = new Parcelable.Creator<Feedback_16>() {

        public Feedback_16 createFromParcel(Parcel in) {
            return new Feedback_16(in);
        }

        public Feedback_16[] newArray(int size) {
            return new Feedback_16[size];
        }
    };

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public boolean isLike() {
        return false;
    }
}
