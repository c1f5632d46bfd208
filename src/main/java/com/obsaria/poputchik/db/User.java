/*
 * Holds one user profile and moves it between three forms: JSON through the Jackson annotations,
 * database cursor rows through column names matching the ContentValueProperty values, and Android
 * Parcels. Every constructor first fills sentinel defaults: -1 for numbers and the empty string
 * for text, while the flags are left at Java's default of false. The Parcel constructor and
 * writeToParcel must keep one shared field order, and setObjectFieldsByCursor expects every
 * annotated column to be present. getUsersFromCursor builds a list by driving getDataFromCursor
 * row by row, and it is the code that closes the cursor.
 */
package com.obsaria.poputchik.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.utils.ContentValueProperty;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so a response may carry fields
 * this class does not map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseEntity {
    /**
     * Relationship codes for the status field; the constructors' default status of -1 equals
     * STATUS_NO_RELATIONS, so a fresh or unloaded user reads as having no relation.
     */
    public final static int STATUS_NO_RELATIONS = -1;
    public final static int STATUS_FRIENDS = 0;
    public final static int STATUS_OUT_REQUEST = 1;
    public final static int STATUS_IN_REQUEST = 2;

    /**
     * Stored under column "user_id" but read from JSON key "id"; setObjectFieldsByCursor looks up
     * the same "user_id" column name.
     */
    @ContentValueProperty("user_id")
    @JsonProperty("id")
    private int id;
    @ContentValueProperty("mobile_phone")
    @JsonProperty("mobile_phone")
    private String mobilePhone;
    @ContentValueProperty("first_name")
    @JsonProperty("first_name")
    private String firstName;
    @ContentValueProperty("last_name")
    @JsonProperty("last_name")
    private String lastName;
    @ContentValueProperty("gender")
    @JsonProperty("gender")
    private int gender;
    @ContentValueProperty("car_type")
    @JsonProperty("car_type")
    private int carType;
    @ContentValueProperty("car_model")
    @JsonProperty("car_model")
    private String carModel;
    @ContentValueProperty("driving_age")
    @JsonProperty("driving_age")
    private int drivingAge;
    @ContentValueProperty("about")
    @JsonProperty("about")
    private String about;
    @ContentValueProperty("rate")
    @JsonProperty("rate")    
    private int rate;
    @ContentValueProperty("avatar_url")
    @JsonProperty("avatar_url")
    private String avatarUrl;
    @ContentValueProperty("car_year")
    @JsonProperty("car_year")    
    private int carYear;
    /**
     * A birthday of -1 marks it as unknown; getAge checks for this sentinel before computing
     * anything.
     */
    @ContentValueProperty("birthday")
    @JsonProperty("birthday")
    private long birthday;
    @ContentValueProperty("car_name")
    @JsonProperty("car_name")
    private String carName;
    /**
     * The column name and the JSON key differ here ("user_request_id" versus "request_id"), so
     * changing one does not change the other.
     */
    @ContentValueProperty("user_request_id")
    @JsonProperty("request_id")
    private int requestId;
    @ContentValueProperty("status")
    @JsonProperty("status")
    private int status;
    @ContentValueProperty("companionship_count")
    @JsonProperty("companionship_count")
    private int companionshipCount;
    @ContentValueProperty("common_companions_count")
    @JsonProperty("common_companions_count")
    private int commonCompanionsCount;
    /**
     * The three boolean flags below travel as integers in both the parcel and the cursor, and only
     * the value 1 reads back as true.
     */
    @ContentValueProperty("request_sent")
    @JsonProperty("request_sent")
    private boolean requestSent;
    @ContentValueProperty("companionship")
    @JsonProperty("companionship")
    private boolean companionship;
    @ContentValueProperty("sms_activated")
    @JsonProperty("sms_activated")
    private boolean smsActivated;

    /**
     * Sentinels let callers tell unset values from real ones, for example id -1 or an empty name;
     * the three flags stay false.
     */
    public User() {
        id = -1;
        mobilePhone = "";
        firstName = "";
        lastName = "";
        gender = -1;
        carType = -1;
        carModel = "";
        drivingAge = -1;
        about = "";
        rate = -1;
        avatarUrl = "";
        carYear = -1;
        birthday = -1;
        carName = "";
        requestId = -1;
        status = -1;
        companionshipCount = -1;
        commonCompanionsCount = -1;
    }

    /**
     * Android finds a public static field named CREATOR to rebuild parcelled objects; each element
     * is read back through the Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Every default set below is overwritten, because all 21 fields are then read from the parcel.
     */
    public User(Parcel parcel){
        id = -1;
        mobilePhone = "";
        firstName = "";
        lastName = "";
        gender = -1;
        carType = -1;
        carModel = "";
        drivingAge = -1;
        about = "";
        rate = -1;
        avatarUrl = "";
        carYear = -1;
        birthday = -1;
        carName = "";
        requestId = -1;
        status = -1;
        companionshipCount = -1;
        commonCompanionsCount = -1;
        // Reads happen in exactly the order writeToParcel writes them, which is not declaration
        // order: requestSent comes right after avatarUrl. Inserting or moving one read shifts
        // every later value into the wrong field; for example, moving requestSent would put its 0
        // or 1 into carYear.
        id = parcel.readInt();
        mobilePhone = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        gender = parcel.readInt();
        carType = parcel.readInt();
        carModel = parcel.readString();
        drivingAge = parcel.readInt();
        about = parcel.readString();
        rate = parcel.readInt();
        avatarUrl = parcel.readString();
        // A boolean arrives as an int, and only 1 maps to true.
        requestSent = parcel.readInt() == 1;
        carYear = parcel.readInt();
        birthday = parcel.readLong();
        carName = parcel.readString();
        companionship = parcel.readInt() == 1;
        smsActivated = parcel.readInt() == 1;
        status = parcel.readInt();
        requestId = parcel.readInt();
        companionshipCount = parcel.readInt();
        commonCompanionsCount = parcel.readInt();
    }

    /**
     * Copies each field from the given user; the String fields end up referring to the same
     * immutable String objects.
     */
    public User(User user) {
        id = -1;
        mobilePhone = "";
        firstName = "";
        lastName = "";
        gender = -1;
        carType = -1;
        carModel = "";
        drivingAge = -1;
        about = "";
        rate = -1;
        avatarUrl = "";
        carYear = -1;
        birthday = -1;
        carName = "";
        requestId = -1;
        status = -1;
        companionshipCount = -1;
        commonCompanionsCount = -1;

        // The defaults above are assigned before this call and before any field of user is read.
        Utils.notNullObject(user);

        id = user.id;
        mobilePhone = user.mobilePhone;
        firstName = user.firstName;
        lastName = user.lastName;
        gender = user.gender;
        carType = user.carType;
        carModel = user.carModel;
        drivingAge = user.drivingAge;
        about = user.about;
        rate = user.rate;
        avatarUrl = user.avatarUrl;
        requestSent = user.requestSent;
        carYear = user.carYear;
        birthday = user.birthday;
        carName = user.carName;
        companionship = user.companionship;
        smsActivated = user.smsActivated;
        status = user.status;
        requestId = user.requestId;
        companionshipCount = user.companionshipCount;
        commonCompanionsCount = user.commonCompanionsCount;
    }

    /**
     * Zero tells Android that the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted. The write order must stay in step with the Parcel
     * constructor, and booleans are written as 1 or 0 so the reader's "== 1" test restores them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(mobilePhone);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeInt(gender);
        parcel.writeInt(carType);
        parcel.writeString(carModel);
        parcel.writeInt(drivingAge);
        parcel.writeString(about);
        parcel.writeInt(rate);
        parcel.writeString(avatarUrl);
        parcel.writeInt(requestSent ? 1 : 0);
        parcel.writeInt(carYear);
        parcel.writeLong(birthday);
        parcel.writeString(carName);
        parcel.writeInt(companionship ? 1 : 0);
        parcel.writeInt(smsActivated ? 1 : 0);
        parcel.writeInt(status);
        parcel.writeInt(requestId);
        parcel.writeInt(companionshipCount);
        parcel.writeInt(commonCompanionsCount);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public int getDrivingAge() {
        return drivingAge;
    }

    public void setDrivingAge(int drivingAge) {
        this.drivingAge = drivingAge;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isRequestSent() {
        return requestSent;
    }

    public void setRequestSent(boolean requestSent) {
        this.requestSent = requestSent;
    }

    public int getCarYear() {
        return carYear;
    }

    public void setCarYear(int carYear) {
        this.carYear = carYear;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public boolean getCompanionship() {
        return companionship;
    }

    public void setCompanionship(boolean haveCompanion) {
        this.companionship = haveCompanion;
    }

    public boolean getSmsActivated() {
        return smsActivated;
    }

    public void setSmsActivated(boolean smsActivated) {
        this.smsActivated = smsActivated;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCompanionshipCount() {
        return companionshipCount;
    }

    public void setCompanionshipCount(int companionshipCount) {
        this.companionshipCount = companionshipCount;
    }

    public int getCommonCompanionsCount() {
        return commonCompanionsCount;
    }

    public void setCommonCompanionsCount(int commonCompanionsCount) {
        this.commonCompanionsCount = commonCompanionsCount;
    }

    /**
     * Returns -1 when birthday still holds the -1 sentinel, without calling Utils.getAge. Any
     * other value, including 0, is passed to Utils.getAge. The value is boxed into a Long here and
     * unboxed again for the comparison.
     */
    public int getAge() {
        int age = -1;
        Long birthday = getBirthday();
        if (birthday != -1) age = Utils.getAge(birthday);

        return age;
    }

    /**
     * Joins the two names with one space, so first name "A" and an empty last name give "A " with
     * a trailing space; a null part is printed as the text "null".
     */
    public String getFullName() {
        return String.format("%s %s", getFirstName(), getLastName());
    }

    /**
     * Returns an empty list for a null cursor or one with zero rows. Otherwise it starts at the
     * first row, reads one user per row until moveToNext fails, and closes the cursor in the
     * finally block, so the cursor is closed even when a row throws.
     */
    public static ArrayList<User> getUsersFromCursor(Cursor cursor) {
        ArrayList<User> users = new ArrayList<User>();

        if (cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                do {
                    User user = new User();
                    // Passing move=false and close=false makes getDataFromCursor read only the
                    // current row and leaves both advancing and closing to this loop; passing
                    // move=true here would skip rows.
                    user.getDataFromCursor(cursor, false, false);
                    users.add(user);
                } while (cursor.moveToNext());

            } finally {
                cursor.close();
            }
        }

        return users;
    }

    /**
     * With move=true it advances one row first; if no next row exists, the fields keep their
     * previous values. The close request is honoured whether or not a row was read, and a null
     * cursor leaves the object unchanged.
     */
    @Override
    public void getDataFromCursor(Cursor cursor, boolean move, boolean close) {
        if (cursor != null) {
            if (move) {
                if (cursor.moveToNext()) {
                    setObjectFieldsByCursor(cursor);
                }
            } else setObjectFieldsByCursor(cursor);

            if (close) {
                cursor.close();
            }
        }
    }
    /**
     * Every lookup uses getColumnIndexOrThrow, which throws IllegalArgumentException for a missing
     * column, so the query behind the cursor must select all 21 annotated columns. The cursor must
     * already be positioned on a row.
     */
    @Override
    public void setObjectFieldsByCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        mobilePhone = cursor.getString(cursor.getColumnIndexOrThrow("mobile_phone"));
        firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
        gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        carType = cursor.getInt(cursor.getColumnIndexOrThrow("car_type"));
        carModel = cursor.getString(cursor.getColumnIndexOrThrow("car_model"));
        drivingAge = cursor.getInt(cursor.getColumnIndexOrThrow("driving_age"));
        about = cursor.getString(cursor.getColumnIndexOrThrow("about"));
        rate = cursor.getInt(cursor.getColumnIndexOrThrow("rate"));
        avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
        // Flags compare against 1, so a stored 0 or any other integer reads as false.
        requestSent = cursor.getInt(cursor.getColumnIndexOrThrow("request_sent")) == 1;
        carYear = cursor.getInt(cursor.getColumnIndexOrThrow("car_year"));
        // Birthday is the only field read as a long, matching its long type and the writeLong and
        // readLong parcel calls.
        birthday = cursor.getLong(cursor.getColumnIndexOrThrow("birthday"));
        carName = cursor.getString(cursor.getColumnIndexOrThrow("car_name"));
        companionship = cursor.getInt(cursor.getColumnIndexOrThrow("companionship")) == 1;
        smsActivated = cursor.getInt(cursor.getColumnIndexOrThrow("sms_activated")) == 1;
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        // requestId comes from the "user_request_id" column, not from "request_id", which is only
        // the JSON key.
        requestId = cursor.getInt(cursor.getColumnIndexOrThrow("user_request_id"));
        companionshipCount = cursor.getInt(cursor.getColumnIndexOrThrow("companionship_count"));
        commonCompanionsCount = cursor.getInt(cursor.getColumnIndexOrThrow("common_companions_count"));
    }

    /**
     * Lists every field except the two companion counts, with text fields wrapped in single
     * quotes.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", carType=" + carType +
                ", carModel='" + carModel + '\'' +
                ", drivingAge=" + drivingAge +
                ", about='" + about + '\'' +
                ", rate=" + rate +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", requestSent=" + requestSent +
                ", carYear=" + carYear +
                ", birthday=" + birthday +
                ", carName='" + carName + '\'' +
                ", companionship=" + companionship +
                ", smsActivated=" + smsActivated +
                ", requestId=" + requestId +
                ", status=" + status +
                '}';
    }
}
