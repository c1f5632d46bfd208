/*
 * Holds a phone-confirmation record made of a mobile phone number, an SMS code, a confirmed flag
 * and a user id. ORMLite stores it in the phoneconfirmation16 table, Jackson reads it from JSON,
 * and Android passes it through Parcel. The primary key is generated by the database and is left
 * out of JSON, the Parcel and the copy constructor, so objects built by those paths keep id -1
 * until ORMLite assigns one.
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
@DatabaseTable(tableName = "phoneconfirmation16")
public class PhoneConfirmation_16 extends BaseEntity {

    public static final String ID = "id";
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String CONFIRMED = "confirmed";
    public static final String SMS_CODE = "sms_code";
    public static final String USER_ID = "user_id";

    /**
     * Has no JsonProperty and no getter, so Jackson neither reads nor writes it.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int mId = -1;

    @DatabaseField(columnName = MOBILE_PHONE)
    @JsonProperty(MOBILE_PHONE)
    private String mMobilePhone = "";

    /**
     * Travels through the Parcel as an int: 1 means true and any other value means false.
     */
    @DatabaseField(columnName = CONFIRMED)
    @JsonProperty(CONFIRMED)
    private boolean isConfirmed = false;

    @DatabaseField(columnName = SMS_CODE)
    @JsonProperty(SMS_CODE)
    private String mSmsCode = "";

    @JsonProperty(USER_ID)
    @DatabaseField(columnName = USER_ID)
    private int mUserId = -1;

    public PhoneConfirmation_16() {

    }

    /**
     * Reads phone, flag, code and user id in the order writeToParcel writes them; the id is not
     * part of the Parcel.
     */
    public PhoneConfirmation_16(Parcel in) {
        mMobilePhone = in.readString();
        isConfirmed = in.readInt() == 1;
        mSmsCode = in.readString();
        mUserId = in.readInt();
    }

    /**
     * Copies every field except mId, so the copy keeps -1 as its id.
     */
    public PhoneConfirmation_16(PhoneConfirmation_16 origin) {
        mMobilePhone = origin.mMobilePhone;
        isConfirmed = origin.isConfirmed;
        mSmsCode = origin.mSmsCode;
        mUserId = origin.mUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the sequence the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMobilePhone);
        out.writeInt(isConfirmed ? 1 : 0);
        out.writeString(mSmsCode);
        out.writeInt(mUserId);
    }

    public static final Parcelable.Creator<PhoneConfirmation_16> CREATOR = new Parcelable.Creator<PhoneConfirmation_16>() {

        public PhoneConfirmation_16 createFromParcel(Parcel in) {
            return new PhoneConfirmation_16(in);
        }

        public PhoneConfirmation_16[] newArray(int size) {
            return new PhoneConfirmation_16[size];
        }
    };

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String getSmsCode() {
        return mSmsCode;
    }

    public void setSmsCode(String mSmsCode) {
        this.mSmsCode = mSmsCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }
}
