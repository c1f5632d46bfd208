/*
 * Models a user record that is kept in an ORMLite table, read from and written to JSON with
 * Jackson, and passed between Android components as a Parcelable. Dates are held as ISO 8601
 * strings for the table and JSON. Millisecond timestamps are parsed from those strings on first
 * read and cached, and the setters update both forms together. Likes, feedbacks, cars, routes and
 * phone confirmations travel only through JSON, parcels and setters, never through the users
 * table. Static helpers cover guest detection and the register prompt, full avatar URLs built from
 * the configured host and port, fixed sample users, and clearing user-related tables and stored
 * data.
 */
package com.obsaria.poputchik.db.v16;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.LikeDAO_16;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.RequestDAO_16;
import com.obsaria.poputchik.db.RouteDAO_16;
import com.obsaria.poputchik.db.UserCarDAO_16;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.reg.RegActivity2;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.Utils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Пользователь
@DatabaseTable(tableName = User_16.TABLE_NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class User_16 extends BaseEntity implements Comparable<User_16> {

    /**
     * Name of the ORMLite table for these rows; the class annotation reads it through this
     * constant.
     */
    public static final String TABLE_NAME = "users16";

    public static final String ID = "id";
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String NAME = "name";
    public static final String GENDER = "gender";
    public static final String DRIVING_AGE = "driving_age";
    public static final String ABOUT = "about";
    public static final String AVATAR = "base64_image";
    public static final String AVATAR_URL = "avatar_url";
    public static final String BIRTHDAY = "birthday";
    public static final String LAST_LOGIN_TIME = "last_sign_in_at";
    public static final String PHONE_CONFIRMATIONS = "phone_confirmations";
    public static final String SMS_ACTIVATED = "sms_activated";
    public static final String LIKES = "likes";
    public static final String FEEDBACKS = "feedbacks";
    public static final String LIKE_COUNT = "likes_count";
    public static final String FEEDBACK_COUNT = "feedbacks_count";
    public static final String SOCIAL_1 = "social_network_1";
    public static final String SOCIAL_2 = "social_network_2";
    public static final String SOCIAL_3 = "social_network_3";
    public static final String SOCIAL_4 = "social_network_4";
    public static final String SOCIAL_5 = "social_network_5";
    public static final String HAS_MY_LIKE = "is_like";
    public static final String HAS_MY_FEEDBACK = "is_feedback";
    public static final String IS_COMPANION = "is_companion";
    public static final String NEAREST_ROUTE_TIME = "nearest_route_time";
    public static final String USER_CARS = "user_cars";
    public static final String ROUTES = "routes";
    public static final String USER_STATUS = "user_status";

    /**
     * Login of the shared guest account; isCurrentUserGuest compares the current login against
     * this value.
     */
    public static final String GUETS_LOGIN = "anonymous@anonymous.com";
    public static final String GUEST_PASSWORD = "12345";

    public enum UserModel {
        USER_MODEL,
        COMPANION_MODEL,
        PROFILE_MODEL
    }

    /**
     * Codes kept in mGender. GENDER_DEFAULT marks an unset value, and getGenderAsString shows it
     * as not available, like any unknown code.
     */
    public static final int GENDER_DEFAULT = -1;
    public static final int GENDER_MISSES = 1;
    public static final int GENDER_MISTER = 0;

    /**
     * These values match the ids that getSocial and setSocial accept, so SOCIAL_TWITTER selects
     * mSocial3.
     */
    public static final int SOCIAL_VKONTAKTE = 1;
    public static final int SOCIAL_FACEBOOK = 2;
    public static final int SOCIAL_TWITTER = 3;
    public static final int SOCIAL_GPLUS = 4;

    /**
     * Primary key of the row; the no-argument constructor leaves it at -1 until setId or JSON
     * fills it.
     */
    @DatabaseField(columnName = ID, id = true)
    @JsonProperty("id")
    private int mId;
    @DatabaseField(columnName = MOBILE_PHONE)
    @JsonProperty("mobile_phone")
    private String mMobilePhone;
    @DatabaseField(columnName = NAME)
    @JsonProperty(NAME)
    private String mName;
    @DatabaseField(columnName = GENDER)
    @JsonProperty(GENDER)
    private int mGender;
    @DatabaseField(columnName = DRIVING_AGE)
    @JsonProperty(DRIVING_AGE)
    private int mDrivingAge;
    @DatabaseField(columnName = ABOUT)
    @JsonProperty(ABOUT)
    private String mAbout;
    /**
     * Usually a relative path that getFullAvatarUrl turns into a full URL; the sample users store
     * drawable URIs here instead.
     */
    @DatabaseField(columnName = AVATAR_URL)
    @JsonProperty(AVATAR_URL)
    private String mAvatarUrl;
    /**
     * Birthday is stored and sent as an ISO string. The private JSON getter and setter below bind
     * the JSON key to this string. mBirthdayTimestamp only caches the parsed value and is neither
     * a column nor a JSON key.
     */
    @DatabaseField(columnName = BIRTHDAY)
    private String mBirthday;
    /**
     * -1 means not parsed yet; getBirthday fills it on first use.
     */
    @JsonIgnore
    private long mBirthdayTimestamp;
    @JsonGetter(BIRTHDAY)
    private String getBithdayInternal() {
        return mBirthday;
    }
    @JsonSetter(BIRTHDAY)
    private void setBithdayInternal(String s) {
        mBirthday = s;
    }
    /**
     * Same pattern as the birthday: the ISO string is the stored and serialized form, and
     * mLastLoginTimestamp is the cache used by getLastLogin.
     */
    @DatabaseField(columnName = LAST_LOGIN_TIME)
    private String mLastLogin;
    @JsonIgnore
    private long mLastLoginTimestamp;
    @JsonGetter(LAST_LOGIN_TIME)
    private String getLastLoginInternal() {
        return mLastLogin;
    }
    @JsonSetter(LAST_LOGIN_TIME)
    private void setLastLoginInternal(String s) {
        mLastLogin = s;
    }
    @JsonProperty(LIKES)
    private List<Like_16> mLikes;
    @JsonProperty(FEEDBACKS)
    private List<Feedback_16> mFeedbacks;
    /**
     * Five profile slots. Slots 1 to 4 can also be reached by number through getSocial and
     * setSocial.
     */
    @JsonProperty(SOCIAL_1)
    @DatabaseField(columnName = SOCIAL_1)
    private String mSocial1;
    @JsonProperty(SOCIAL_2)
    @DatabaseField(columnName = SOCIAL_2)
    private String mSocial2;
    @JsonProperty(SOCIAL_3)
    @DatabaseField(columnName = SOCIAL_3)
    private String mSocial3;
    @JsonProperty(SOCIAL_4)
    @DatabaseField(columnName = SOCIAL_4)
    private String mSocial4;
    @JsonProperty(SOCIAL_5)
    @DatabaseField(columnName = SOCIAL_5)
    private String mSocial5;
    /**
     * Same string-plus-cache pattern as the other dates, read through getNearestRouteTime.
     */
    @DatabaseField(columnName = NEAREST_ROUTE_TIME)
    private String mNearestRouteTime;
    @JsonIgnore
    private long mNearestRouteTimestamp;
    @JsonGetter(NEAREST_ROUTE_TIME)
    private String getNearestRouteTimeInternal() {
        return mNearestRouteTime;
    }
    @JsonSetter(NEAREST_ROUTE_TIME)
    private void setNearestRouteTimeInternal(String s) {
        mNearestRouteTime = s;
    }
    @JsonProperty(USER_CARS)
    private List<UserCar_16> mUserCars;
    @JsonProperty(ROUTES)
    private List<Route_16> mRoutes;
    @JsonProperty(PHONE_CONFIRMATIONS)
    private List<PhoneConfirmation_16> mPhoneConfirmations;
    /**
     * Combined with a non-empty phone by userPhoneConfirmed; together they decide whether the user
     * may create routes.
     */
    @JsonProperty(SMS_ACTIVATED)
    @DatabaseField(columnName = SMS_ACTIVATED)
    private boolean isSmsActivated;
    /**
     * Counts and flags are separate fields, not derived from list sizes. like and unlike change
     * them locally so they move together with mLikes.
     */
    @JsonProperty(LIKE_COUNT)
    @DatabaseField(columnName = LIKE_COUNT)
    private int mLikeCount;
    @JsonProperty(FEEDBACK_COUNT)
    @DatabaseField(columnName = FEEDBACK_COUNT)
    private int mFeedbackCount;
    @JsonProperty(HAS_MY_LIKE)
    @DatabaseField(columnName = HAS_MY_LIKE)
    private boolean hasMyLike;
    @JsonProperty(HAS_MY_FEEDBACK)
    @DatabaseField(columnName = HAS_MY_FEEDBACK)
    private boolean hasMyFeedback;
    @JsonProperty(IS_COMPANION)
    @DatabaseField(columnName = IS_COMPANION)
    private boolean isCompanion;

    /**
     * Sets every string to empty, id, gender, driving age and the three timestamps to -1, and
     * every list to empty. Getters can then run without null checks on an object built here. The
     * -1 timestamps make the first date read parse its string.
     */
    public User_16() {
        mId = -1;
        mMobilePhone = "";
        mName = "";
        mGender = GENDER_DEFAULT;
        mDrivingAge = -1;
        mAbout = "";
        mAvatarUrl = "";
        mBirthday = "";
        mBirthdayTimestamp = -1;
        mLastLogin = "";
        mLastLoginTimestamp = -1;
        mLikes = new ArrayList<>();
        mFeedbacks = new ArrayList<>();
        mSocial1 = "";
        mSocial2 = "";
        mSocial3 = "";
        mSocial4 = "";
        mSocial5 = "";
        mNearestRouteTime = "";
        mNearestRouteTimestamp = -1;
        mUserCars = new ArrayList<>();
        mRoutes = new ArrayList<>();
        mPhoneConfirmations = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later value is read from the wrong position. Timestamps are
     * not parceled, so they start at -1 and are rebuilt from the strings.
     */
    public User_16(Parcel in) {
        mBirthdayTimestamp = -1;
        mLastLoginTimestamp = -1;
        mNearestRouteTimestamp = -1;

        mId = in.readInt();
        mMobilePhone = in.readString();
        mName = in.readString();
        mGender = in.readInt();
        mDrivingAge = in.readInt();
        mAbout = in.readString();
        mAvatarUrl = in.readString();
        mBirthday = in.readString();
        mLastLogin = in.readString();
        // Booleans travel as ints, with 1 meaning true and any other value false.
        isSmsActivated = in.readInt() == 1;
        mLikeCount = in.readInt();
        mFeedbackCount = in.readInt();
        hasMyLike = in.readInt() == 1;
        hasMyFeedback = in.readInt() == 1;
        // Each list is created first because readTypedList fills the list it is handed.
        mLikes = new ArrayList<>();

        in.readTypedList(mLikes, Like_16.CREATOR);

        mFeedbacks = new ArrayList<>();
        in.readTypedList(mFeedbacks, Feedback_16.CREATOR);

        mSocial1 = in.readString();
        mSocial2 = in.readString();
        mSocial3 = in.readString();
        mSocial4 = in.readString();
        mSocial5 = in.readString();
        isCompanion = in.readInt() == 1;
        mNearestRouteTime = in.readString();

        mUserCars = new ArrayList<>();
        in.readTypedList(mUserCars, UserCar_16.CREATOR);

        mRoutes = new ArrayList<>();
        in.readTypedList(mRoutes, Route_16.CREATOR);

        mPhoneConfirmations = new ArrayList<>();
        in.readTypedList(mPhoneConfirmations, PhoneConfirmation_16.CREATOR);
    }

    /**
     * Copies another user. Strings and primitives are assigned directly. Each nested list is
     * rebuilt from element copy constructors, so changes to the copy's lists or elements do not
     * reach the source. A null list in the source becomes an empty one here.
     */
    public User_16(User_16 user_16) {
        // This default block mainly leaves the three timestamps at -1 so the copy parses its dates
        // again; every other value is replaced below.
        mId = -1;
        mMobilePhone = "";
        mName = "";
        mGender = GENDER_DEFAULT;
        mDrivingAge = -1;
        mAbout = "";
        mAvatarUrl = "";
        mBirthday = "";
        mBirthdayTimestamp = -1;
        mLastLogin = "";
        mLastLoginTimestamp = -1;
        mLikes = new ArrayList<>();
        mFeedbacks = new ArrayList<>();
        mSocial1 = "";
        mSocial2 = "";
        mSocial3 = "";
        mSocial4 = "";
        mSocial5 = "";
        mNearestRouteTime = "";
        mNearestRouteTimestamp = -1;
        mUserCars = new ArrayList<>();
        mRoutes = new ArrayList<>();
        mPhoneConfirmations = new ArrayList<>();

        mId = user_16.mId;
        mMobilePhone = user_16.mMobilePhone;
        mName = user_16.mName;
        mGender = user_16.mGender;
        mDrivingAge = user_16.mDrivingAge;
        mAbout = user_16.mAbout;
        mAvatarUrl = user_16.mAvatarUrl;
        mBirthday = user_16.mBirthday;
        mLastLogin = user_16.mLastLogin;
        isSmsActivated = user_16.isSmsActivated;
        mLikeCount = user_16.mLikeCount;
        mFeedbackCount = user_16.mFeedbackCount;
        hasMyLike = user_16.hasMyLike;
        hasMyFeedback = user_16.hasMyFeedback;
        mLikes = new ArrayList<>();
        if (user_16.mLikes != null)
            for (Like_16 like_16 : user_16.mLikes) {
                mLikes.add(new Like_16(like_16));
            }
        mFeedbacks = new ArrayList<>();
        if (user_16.mFeedbacks != null)
            for (Feedback_16 feedback_16 : user_16.mFeedbacks) {
                mFeedbacks.add(new Feedback_16(feedback_16));
            }
        mSocial1 = user_16.mSocial1;
        mSocial2 = user_16.mSocial2;
        mSocial3 = user_16.mSocial3;
        mSocial4 = user_16.mSocial4;
        mSocial5 = user_16.mSocial5;
        isCompanion = user_16.isCompanion;
        mNearestRouteTime = user_16.mNearestRouteTime;
        mUserCars = new ArrayList<>();
        if (user_16.mUserCars != null)
            for (UserCar_16 carDB : user_16.mUserCars) {
                mUserCars.add(new UserCar_16(carDB));
            }
        mRoutes = new ArrayList<>();
        if (user_16.mRoutes != null)
            for (Route_16 routeDB : user_16.mRoutes) {
                mRoutes.add(new Route_16(routeDB));
            }
        mPhoneConfirmations = new ArrayList<>();
        if (user_16.mPhoneConfirmations != null)
            for (PhoneConfirmation_16 pc : user_16.mPhoneConfirmations) {
                mPhoneConfirmations.add(new PhoneConfirmation_16(pc));
            }
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of User_16(Parcel). The cached timestamps are left
     * out and rebuilt from the strings on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mMobilePhone);
        dest.writeString(mName);
        dest.writeInt(mGender);
        dest.writeInt(mDrivingAge);
        dest.writeString(mAbout);
        dest.writeString(mAvatarUrl);
        dest.writeString(mBirthday);
        dest.writeString(mLastLogin);
        dest.writeInt(isSmsActivated ? 1 : 0);
        dest.writeInt(mLikeCount);
        dest.writeInt(mFeedbackCount);
        dest.writeInt(hasMyLike ? 1 : 0);
        dest.writeInt(hasMyFeedback ? 1 : 0);
        dest.writeTypedList(mLikes);
        dest.writeTypedList(mFeedbacks);
        dest.writeString(mSocial1);
        dest.writeString(mSocial2);
        dest.writeString(mSocial3);
        dest.writeString(mSocial4);
        dest.writeString(mSocial5);
        dest.writeInt(isCompanion ? 1 : 0);
        dest.writeString(mNearestRouteTime);
        dest.writeTypedList(mUserCars);
        dest.writeTypedList(mRoutes);
        dest.writeTypedList(mPhoneConfirmations);

    }

    /**
     * Android uses this to rebuild users and arrays of users from parcels, delegating to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<User_16> CREATOR = new Parcelable.Creator<User_16>() {
        @Override
        public User_16 createFromParcel(Parcel in) {
            return new User_16(in);
        }

        @Override
        public User_16[] newArray(int size) {
            return new User_16[size];
        }
    };

    /**
     * Clears locally kept data, not the database tables: calls removeDef on a HashDb for this
     * context, then PoputchikApp.removeSharedPreferences. deleteAllUserDependent handles the
     * tables.
     */
    public static void clearUserData(Context context) {
        HashDb hdb = new HashDb(context);
        hdb.removeDef();
        PoputchikApp.removeSharedPreferences(context);
    }

    /**
     * Builds two sample users in memory with ids 1 and 2, bundled drawable avatars, confirmed
     * phones and last login set to now. Nothing is saved. Arrays.asList returns a fixed-size list,
     * so add or remove on the result throws UnsupportedOperationException.
     */
    public static List<User_16> getFakeHitchers() {
        String ava1 = String.format("drawable://%d", R.drawable.fake_user_3);
        String ava2 = String.format("drawable://%d", R.drawable.fake_user_4);

        User_16 user1 = new User_16();
        user1.setId(1);
        user1.setName("Анна Соколова");
        user1.setGender(GENDER_MISTER);
        user1.setMobilePhone("+12345678912");
        user1.setDrivingAge(1);
        user1.setAbout("Готова по очереди подвозить на работу. 3 дня на моей машите, 2 на вашей");
        user1.setAvatarUrl(ava2);
        user1.setBirthday(Utils.ymdToTs(1985, 4, 1));
        user1.setLastLogin(System.currentTimeMillis());
        user1.setSmsActivated(true);

        User_16 user2 = new User_16();
        user2.setId(2);
        user2.setName("Павел Лебедев");
        user2.setGender(GENDER_MISSES);
        user2.setMobilePhone("+12345678911");
        user2.setDrivingAge(2);
        user2.setAbout("Директор магазина одежды. Интересуюсь модой");
        user2.setAvatarUrl(ava1);
        user2.setBirthday(Utils.ymdToTs(1985, 4, 2));
        user2.setLastLogin(System.currentTimeMillis());
        user2.setSmsActivated(true);

        return Arrays.asList(user1, user2);
    }

    /**
     * Sample users for the requests view. They reuse ids 1 and 2, have no last login set, and each
     * has exactly one car.
     */
    public static List<User_16> getFakeRequestsUsers() {
        String ava1 = String.format("drawable://%d", R.drawable.fake_user_1);
        String ava2 = String.format("drawable://%d", R.drawable.fake_user_2);

        User_16 user1 = new User_16();
        user1.setId(1);
        user1.setName("Сергей Орлов");
        user1.setGender(GENDER_MISSES);
        user1.setMobilePhone("+12345678913");
        user1.setDrivingAge(3);
        user1.setAbout("");
        user1.setAvatarUrl(ava1);
        user1.setBirthday(Utils.ymdToTs(1985, 4, 3));
        user1.setSmsActivated(true);
        // An anonymous ArrayList subclass whose initializer block adds the single car.
        user1.setUserCars(new ArrayList<UserCar_16>() {{
            add(new UserCar_16(1, 1972, 1, 1, "Жыгули", "2101"));
        }});

        User_16 user2 = new User_16();
        user2.setId(2);
        user2.setName("Ольга Морозова");
        user2.setGender(GENDER_MISTER);
        user2.setMobilePhone("+12345678914");
        user2.setDrivingAge(4);
        user2.setAbout("");
        user2.setAvatarUrl(ava2);
        user2.setBirthday(Utils.ymdToTs(1985, 4, 4));
        user2.setSmsActivated(true);
        user2.setUserCars(new ArrayList<UserCar_16>() {{
            add(new UserCar_16(1, 1980, 2, 2, "Ford", "Mustang"));
        }});

        return Arrays.asList(user1, user2);
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(final String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    /**
     * Reports driving age only when a car is known. The last car in mUserCars, or a fresh
     * UserCar_16 when the list is null or empty, must have a non-null id. Otherwise -1 is returned
     * even when mDrivingAge holds a value.
     */
    public int getDrivingAge() {
        UserCar_16 car = getLastUserCarOrDefault();

        return car.getId() != null ? mDrivingAge : -1;
    }

    public void setDrivingAge(int drivingAge) {
        mDrivingAge = drivingAge;
    }

    public String getAbout() {
        return mAbout;
    }

    public void setAbout(String about) {
        mAbout = about;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    /**
     * Lazy parse: while the cache holds -1, the ISO string is parsed and the result stored, and
     * any other cached value is returned as is. If parsing itself yields -1, the next call parses
     * again.
     */
    public long getBirthday() {
        if (mBirthdayTimestamp == -1)
            mBirthdayTimestamp = ISO8601DateUtils.parseISODate(mBirthday);
        return mBirthdayTimestamp;
    }

    /**
     * Updates the cached timestamp and the ISO string together so both forms agree.
     */
    public void setBirthday(long birthday) {
        mBirthdayTimestamp = birthday;
        mBirthday = ISO8601DateUtils.makeISODate(birthday);
    }

    /**
     * Same lazy parse as getBirthday, for the last login string.
     */
    public long getLastLogin() {
        if (mLastLoginTimestamp == -1)
            mLastLoginTimestamp = ISO8601DateUtils.parseISODate(mLastLogin);
        return mLastLoginTimestamp;
    }

    /**
     * Takes milliseconds and updates both the cache and the ISO string.
     */
    public void setLastLogin(long birthday) {
        mLastLoginTimestamp = birthday;
        mLastLogin = ISO8601DateUtils.makeISODate(birthday);
    }

    public boolean isSmsActivated() {
        return isSmsActivated;
    }

    public void setSmsActivated(boolean smsActivated) {
        isSmsActivated = smsActivated;
    }

    /**
     * Returns the live list; callers that change it directly do not update mLikeCount or
     * hasMyLike.
     */
    public List<Like_16> getLikes() {
        return mLikes;
    }

    public void setLikes(List<Like_16> likes) {
        mLikes = likes;
    }

    public List<Feedback_16> getFeedbacks() {
        return mFeedbacks;
    }

    public void setFeedbacks(List<Feedback_16> feedbacks) {
        mFeedbacks = feedbacks;
    }

    /**
     * Comes from JSON, the table or a parcel, adjusted by like and unlike; it is not the size of
     * mLikes.
     */
    public int getLikeCount() {
        return mLikeCount;
    }

    public int getFeedbackCount() {
        return mFeedbackCount;
    }

    public boolean hasMyLike() {
        return hasMyLike;
    }

    public boolean hasMyFeedback() {
        return hasMyFeedback;
    }

    public String getSocial1() {
        return mSocial1;
    }

    public void setSocial1(String social1) {
        mSocial1 = social1;
    }

    public String getSocial2() {
        return mSocial2;
    }

    public void setSocial2(String social2) {
        mSocial2 = social2;
    }

    public String getSocial3() {
        return mSocial3;
    }

    public void setSocial3(String social3) {
        mSocial3 = social3;
    }

    public String getSocial4() {
        return mSocial4;
    }

    public void setSocial4(String social4) {
        mSocial4 = social4;
    }

    public String getSocial5() {
        return mSocial5;
    }

    public void setSocial5(String social5) {
        mSocial5 = social5;
    }

    /**
     * Ids 1 to 4 select mSocial1 to mSocial4, matching the SOCIAL_ constants. Any other id returns
     * null, and mSocial5 is reached only through its own getter.
     */
    public String getSocial(int id) {
        switch (id) {
            case 1:
                return mSocial1;
            case 2:
                return mSocial2;
            case 3:
                return mSocial3;
            case 4:
                return mSocial4;
        }

        return null;
    }

    /**
     * Same id mapping as getSocial; any other id leaves all slots unchanged.
     */
    public void setSocial(int id, String profileId) {
        switch (id) {
            case 1:
                mSocial1 = profileId;
                break;
            case 2:
                mSocial2 = profileId;
                break;
            case 3:
                mSocial3 = profileId;
                break;
            case 4:
                mSocial4 = profileId;
                break;
        }
    }

    public boolean isCompanion() {
        return isCompanion;
    }

    public void setCompanion(boolean companion) {
        isCompanion = companion;
    }

    /**
     * Same lazy parse as getBirthday, for the nearest route time.
     */
    public long getNearestRouteTime() {
        if (mNearestRouteTimestamp == -1)
            mNearestRouteTimestamp = ISO8601DateUtils.parseISODate(mNearestRouteTime);
        return mNearestRouteTimestamp;
    }

    public void setNearestRouteTime(long nearestRouteTime) {
        mNearestRouteTimestamp = nearestRouteTime;
        mNearestRouteTime = ISO8601DateUtils.makeISODate(nearestRouteTime);
    }

    public List<UserCar_16> getUserCars() {
        return mUserCars;
    }

    public void setUserCars(List<UserCar_16> userCars) {
        mUserCars = userCars;
    }

    /**
     * Scans the whole list and keeps the last car whose id equals the given id, then removes that
     * object. When nothing matches, remove receives null and leaves a list without null entries
     * unchanged.
     */
    public void removeUserCar(int id) {
        UserCar_16 fCar = null;

        for (UserCar_16 car : mUserCars) {
            if (car.getId() == id) {
                fCar = car;
            }
        }

        mUserCars.remove(fCar);
    }

    public List<Route_16> getRoutes() {
        return mRoutes;
    }

    public void setRoutes(List<Route_16> routes) {
        mRoutes = routes;
    }

    public List<PhoneConfirmation_16> getPhoneConfirmations() {
        return mPhoneConfirmations;
    }

    public void setPhoneConfirmations(List<PhoneConfirmation_16> phoneConfirmations) {
        mPhoneConfirmations = phoneConfirmations;
    }

    /**
     * Returns -1 when getBirthday yields -1; otherwise returns the age that Utils.getAge computes
     * from the timestamp.
     */
    public int getAge() {
        int result = -1;

        long birthdayDate = getBirthday();

        if (birthdayDate != -1) {
            result = Utils.getAge(birthdayDate);
        }

        return result;
    }

    /**
     * A null or empty path counts as no avatar; the sample drawable URIs count as avatars.
     */
    public boolean hasAvatar() {
        return !TextUtils.isEmpty(getAvatarUrl());
    }

    /**
     * Checks for null because setUserCars can store null.
     */
    public boolean userHasCar() {
        return mUserCars != null && !mUserCars.isEmpty();
    }

    /**
     * The last list entry is treated as the current car. With no cars, a new default UserCar_16 is
     * returned and is not added to the list.
     */
    public UserCar_16 getLastUserCarOrDefault() {

        return !userHasCar() ? new UserCar_16() : mUserCars.get(mUserCars.size() - 1);
    }

    /**
     * Needs both a non-empty phone and the SMS flag; canUserCreateRoute relies on this.
     */
    public boolean userPhoneConfirmed() {
        return !TextUtils.isEmpty(getMobilePhone()) && isSmsActivated();
    }

    /**
     * Only name and phone count; birthday, gender and the other fields are not checked.
     */
    public boolean isUserProfileFilled() {
        return !TextUtils.isEmpty(getName()) && !TextUtils.isEmpty(getMobilePhone());
    }

    public static String getFullAvatarUrl(Context context, String avatarUrl) {
        String fullAvatarUrl = "";

        if (!TextUtils.isEmpty(avatarUrl)) {
            Utils.Touple2<String, Integer> hostAndPort = HostPortManager.INSTANCE.getHostAndPort(context);
            fullAvatarUrl = Utils.join("/", "http://" + hostAndPort.first + ":" + hostAndPort.second, avatarUrl);
        }

        return fullAvatarUrl;
    }

    /**
     * The context only goes through Utils.notNullObject; the answer depends solely on the stored
     * login. Calling equals on the constant means a null login returns false instead of throwing.
     */
    public static boolean isCurrentUserGuest(Context context) {
        Utils.notNullObject(context);

        return GUETS_LOGIN.equals(LoginInfoDAO.getLogin());

    }

    /**
     * Falls back to a localized placeholder when the name is null or empty.
     */
    public static String getNameForActionBar(Context context, User_16 user) {
        return TextUtils.isEmpty(user.getName()) ?
                 context.getString(R.string.common_user_without_name)
                :
                 user.getName();
    }

    /**
     * Returns true for a guest so the caller can stop the action, and also shows a yes/no dialog
     * explaining the function is unavailable in guest mode. For a non-guest nothing is shown and
     * false is returned. Exceptions while building or showing the dialog are swallowed, so the
     * return value still reflects guest status.
     */
    public static boolean showDialogDoYouWantRegister(final BaseActivity activity) {
        Utils.notNullObject(activity);

        boolean isGuest = isCurrentUserGuest(activity);

        if (isGuest) {
            try {
                DialogInterface.OnClickListener okClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button opens RegActivity2 for a result with
                                // request code 7; other buttons do nothing here.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    activity.startActivityForResult(
                                            new Intent(activity, RegActivity2.class)
                                            , 7);
                                }
                            }
                        };

                activity.dialogModel()
                        .getButtonDialog(R.string.app_name
                                , R.string.common_guest_dialog_func_unavailable_in_guest_mode
                                , new int[]{R.string.common_yes, R.string.common_no}, true, okClickListener).show();
            } catch (Exception ex) {
                //ignore
            }
        }

        return isGuest;
    }

    /**
     * Orders users by ascending id, and a null argument counts as id 0. For example, a user with
     * id 5 compares positive against null, and a fresh user with id -1 compares negative.
     */
    @Override
    public int compareTo(User_16 another) {
        Integer thisId = getId();
        Integer anotherId = another != null ? another.getId() : 0;
        return thisId.compareTo(anotherId);
    }

    /**
     * A null user cannot create routes; otherwise the phone must be set and SMS-activated.
     */
    public static boolean canUserCreateRoute(User_16 user) {
        return user != null && user.userPhoneConfirmed();
    }

    /**
     * Appends the like and updates the counter and flag together. It does not check whether the
     * current user has already liked.
     */
    public void like(Like_16 like) {
        mLikes.add(like);
        mLikeCount++;
        hasMyLike = true;
    }

    /**
     * Removes only the first like whose author id equals the current user id from LoginInfoDAO.
     * The count is decremented and the flag cleared whether or not such a like was found.
     */
    public void unlike() {
        int myId = LoginInfoDAO.getCurrentUserId();
        int i = 0;

        for (Like_16 like : mLikes) {
            if (like.getAuthorId() == myId) {
                // The loop breaks right after removing by index, so the for-each iterator is never
                // advanced over the changed list.
                mLikes.remove(i);
                break;
            }

            i++;
        }

        mLikeCount--;
        hasMyLike = false;
    }

    /**
     * GENDER_MISSES shows profile_female, GENDER_MISTER shows profile_male, and anything else,
     * including GENDER_DEFAULT, shows profile_NA.
     */
    public String getGenderAsString(Context ctx) {
        return getGender() == GENDER_MISSES ?
                 ctx.getString(R.string.profile_female)
                :
                  getGender() == GENDER_MISTER
                        ? ctx.getString(R.string.profile_male)
                        : ctx.getString(R.string.profile_NA);
    }

    /**
     * A missing birthday gives the text -1, since getAge returns -1.
     */
    public String getAgeAsString() {

        return Integer.toString(getAge());
    }

    /**
     * For a user with cars, joins the last car's brand, model and year with spaces through
     * Utils.join. Otherwise it returns the localized not-available text.
     */
    public String getUserCarAsString(Context ctx) {
        String userCarAsString;

        if (userHasCar()) {
            UserCar_16 car = getLastUserCarOrDefault();

            userCarAsString = Utils.join(" ", car.getBrandName(), car.getModelName(), Integer.toString(car.getYear()));
        } else {
            userCarAsString = ctx.getString(R.string.profile_NA);
        }

        return userCarAsString;
    }

    /**
     * Empties the user, route, request, user car and like tables, in that order. The first
     * SQLException stops the sequence, so later tables keep their rows, and the error is only
     * printed. The connection source stays open, because the app-wide helper owns it.
     */
    public static void deleteAllUserDependent() {
        ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();

        try {
            TableUtils.clearTable(cs, UserDAO_16.class);
            TableUtils.clearTable(cs, RouteDAO_16.class);
            TableUtils.clearTable(cs, RequestDAO_16.class);
            TableUtils.clearTable(cs, UserCarDAO_16.class);
            TableUtils.clearTable(cs, LikeDAO_16.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
