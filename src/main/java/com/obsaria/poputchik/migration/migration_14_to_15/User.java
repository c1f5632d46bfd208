/*
 * Defines a user record that maps to the "users" table through ORMLite, to JSON through Jackson,
 * and travels between Android components as a Parcelable. Each string constant is both the JSON
 * property name and the column name of one field. The no-argument constructor fills ints with -1
 * and strings with "", and helpers such as getAge and userHasCar treat those values as "not set".
 * The Parcel constructor and writeToParcel must handle the fields in exactly the same order.
 * Static helpers detect the guest login, prompt a guest to register, build avatar URLs, clear
 * stored session data and supply two sample lists.
 */
package com.obsaria.poputchik.migration.migration_14_to_15;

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
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.reg.RegActivity2;
import com.obsaria.poputchik.utils.HashDb;
import com.obsaria.poputchik.utils.Utils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

/**
 * Ordered by id through compareTo. Fields are read and written by ORMLite and Jackson as well as
 * by the parcel code below.
 */
@DatabaseTable(tableName = "users")
public class User extends BaseEntity implements Comparable<User> {

    /**
     * isCurrentUserGuest compares the stored login against this value, so changing it changes
     * which account counts as a guest.
     */
    public static final String GUETS_LOGIN = "anonymous@anonymous.com";
    public static final String GUEST_PASSWORD = "12345";

    public static final String ID = "id";
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String GENDER = "gender";
    public static final String CAR_TYPE = "car_type";
    public static final String CAR_NAME = "car_name";
    public static final String CAR_MODEL = "car_model";
    public static final String DRIVING_AGE = "driving_age";
    public static final String ABOUT = "about";
    public static final String RATE = "rate";
    public static final String AVATAR = "base64_image";
    public static final String AVATAR_URL = "avatar_url";
    public static final String REQUEST_SENT = "request_sent";
    public static final String CAR_YEAR = "car_year";
    public static final String BIRTHDAY = "birthday";
    public static final String COMPANIONSHIP = "companionship";
    public static final String SMS_ACTIVATED = "sms_activated";
    public static final String REQUEST_ID = "request_id";
    public static final String STATUS = "status";
    public static final String COMPANIONSHIP_COUNT = "companionship_count";
    public static final String COMMON_COMPANIONS_COUNT = "common_companions_count";
    //Relation
    public static final String REQUEST = "request";

    /**
     * These are the values kept in the status field; UserDao selects and deletes the rows whose
     * status equals STATUS_FRIENDS (0).
     */
    public static final int STATUS_FRIENDS = 0;
    public static final int STATUS_OUT_REQUEST = 1; //Ждем, что нам подтвердят запрос
    public static final int STATUS_IN_REQUEST = 2; //Нас просят подтвердить запрос
    public static final int STATUS_NO_RELATIONS = -1; //Нет отношений с пользователем

    /**
     * Primary key, so createOrUpdate and queryForId match rows on this value; -1 is the default
     * before a real id is set.
     */
    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int id;

    @JsonProperty(MOBILE_PHONE)
    @DatabaseField(columnName = MOBILE_PHONE)
    private String mobilePhone;

    @JsonProperty(FIRST_NAME)
    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    @JsonProperty(LAST_NAME)
    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    @JsonProperty(GENDER)
    @DatabaseField(columnName = GENDER)
    private int gender;

    /**
     * -1 means the user has no car; userHasCar tests exactly this value.
     */
    @JsonProperty(CAR_TYPE)
    @DatabaseField(columnName = CAR_TYPE)
    private int carType;

    @JsonProperty(CAR_MODEL)
    @DatabaseField(columnName = CAR_MODEL)
    private String carModel;

    @JsonProperty(DRIVING_AGE)
    @DatabaseField(columnName = DRIVING_AGE)
    private int drivingAge;

    @JsonProperty(ABOUT)
    @DatabaseField(columnName = ABOUT)
    private String about;

    @JsonProperty(RATE)
    @DatabaseField(columnName = RATE)
    private int rate;

    @JsonProperty(AVATAR_URL)
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    @JsonProperty(CAR_YEAR)
    @DatabaseField(columnName = CAR_YEAR)
    private int carYear;

    /**
     * Timestamp of the kind produced by Utils.ymdToTs; -1 means unknown, and getAge then returns
     * -1 without calling Utils.getAge.
     */
    @JsonProperty(BIRTHDAY)
    @DatabaseField(columnName = BIRTHDAY)
    private long birthday;

    @JsonProperty(CAR_NAME)
    @DatabaseField(columnName = CAR_NAME)
    private String carName;

    @JsonProperty(REQUEST_ID)
    @DatabaseField(columnName = REQUEST_ID)
    private int requestId;

    /**
     * Holds one of the STATUS_ constants; the constructor default of -1 equals
     * STATUS_NO_RELATIONS.
     */
    @JsonProperty(STATUS)
    @DatabaseField(columnName = STATUS)
    private int status;

    @JsonProperty(COMPANIONSHIP_COUNT)
    @DatabaseField(columnName = COMPANIONSHIP_COUNT)
    private int companionshipCount;

    @JsonProperty(COMMON_COMPANIONS_COUNT)
    @DatabaseField(columnName = COMMON_COMPANIONS_COUNT)
    private int commonCompanionsCount;

    /**
     * The three boolean flags are not set in the no-argument constructor, so they start as false.
     */
    @JsonProperty(REQUEST_SENT)
    @DatabaseField(columnName = REQUEST_SENT)
    private boolean requestSent;

    @JsonProperty(COMPANIONSHIP)
    @DatabaseField(columnName = COMPANIONSHIP)
    private boolean companionship;

    @JsonProperty(SMS_ACTIVATED)
    @DatabaseField(columnName = SMS_ACTIVATED)
    private boolean smsActivated;

    /**
     * Sets the "unset" values for every non-boolean field: -1 for numbers and "" for strings.
     * Empty strings make the TextUtils.isEmpty checks report a field as missing until it is
     * filled.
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
     * Android looks up a public static field named CREATOR to rebuild parcelled objects; it
     * delegates to the Parcel constructor.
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
     * Reads fields in the exact order writeToParcel writes them. A new field must be added at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    public User(Parcel in) {
        id = in.readInt();
        mobilePhone = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readInt();
        carType = in.readInt();
        carModel = in.readString();
        drivingAge = in.readInt();
        about = in.readString();
        rate = in.readInt();
        avatarUrl = in.readString();

        // Booleans travel as ints, and only 1 reads back as true; any other value gives false.
        int bSent = in.readInt();
        requestSent = bSent == 1;
        carYear = in.readInt();
        birthday = in.readLong();
        carName = in.readString();

        int bCompanionship = in.readInt();
        companionship = bCompanionship == 1;

        int bSms = in.readInt();
        smsActivated = bSms == 1;

        // status is read before requestId, matching the write order even though the fields are
        // declared the other way round.
        status = in.readInt();
        requestId = in.readInt();
        companionshipCount = in.readInt();
        commonCompanionsCount = in.readInt();
    }

    /**
     * Copies every persisted field from another instance after Utils.notNullObject checks the
     * argument. Strings are shared by reference, not duplicated.
     */
    public User(User another) {
        Utils.notNullObject(another);
        id = another.id;
        mobilePhone = another.mobilePhone;
        firstName = another.firstName;
        lastName = another.lastName;
        gender = another.gender;
        carType = another.carType;
        carModel = another.carModel;
        drivingAge = another.drivingAge;
        about = another.about;
        rate = another.rate;
        avatarUrl = another.avatarUrl;
        requestSent = another.requestSent;
        carYear = another.carYear;
        birthday = another.birthday;
        carName = another.carName;
        companionship = another.companionship;
        smsActivated = another.smsActivated;
        status = another.status;
        requestId = another.requestId;
        companionshipCount = another.companionshipCount;
        commonCompanionsCount = another.commonCompanionsCount;
    }

    /**
     * The flags argument is not used. A field added here needs a matching read in the Parcel
     * constructor.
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

    /**
     * Zero tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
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

    public void setCompanionship(boolean companionship) {
        this.companionship = companionship;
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
     * Turns the birthday timestamp into an age through Utils.getAge, keeping -1 as "unknown". For
     * example, a default-constructed user has birthday -1, so the call is skipped and -1 is
     * returned.
     */
    public int getAge() {
        int age = -1;
        // The primitive is boxed here and unboxed again by the comparison below, so the value can
        // never be null.
        Long birthdayDate = getBirthday();
        if (birthdayDate != -1) {
            age = Utils.getAge(birthdayDate);
        }
        return age;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so only a non-empty URL counts as an
     * avatar.
     */
    public boolean hasAvatar() {
        return !TextUtils.isEmpty(getAvatarUrl());
    }

    /**
     * The trim drops the joining space when one part is empty: first name "X" and last name ""
     * format to "X ", which becomes "X". A null part is printed as the text "null" by
     * String.format.
     */
    public String getFullName() {
        return String.format("%s %s", getFirstName(), getLastName()).trim();
    }

    /**
     * Removes the default entry from HashDb and then the app's shared preferences, so both stores
     * need clearing to drop saved user data.
     */
    public static void clearUserData(Context context) {
        HashDb hdb = new HashDb(context);
        hdb.removeDef();
        PoputchikApp.removeSharedPreferences(context);
    }

    // FAKE DATA
    public static List<User> getFakeHitchers() {
        String lnkToImg1 = String.format("drawable://%d", R.drawable.fake_user_3);
        String lnkToImg2 = String.format("drawable://%d", R.drawable.fake_user_4);

        // Both sample hitchers use status 0 (STATUS_FRIENDS), the same value UserDao.getHitchers
        // filters on, and they share requestId 67.
        User user1 = new User();
        user1.setId(1);
        user1.setFirstName("Эмма");
        user1.setLastName("Вишнева");
        user1.setGender(0);
        user1.setMobilePhone("+12345678912");
        user1.setCarName("Opel");
        user1.setCarType(1);
        user1.setCarModel("Astra");
        user1.setDrivingAge(1);
        user1.setAbout("Готова по очереди подвозить на работу. 3 дня на моей машине, 2 на вашей.");
        user1.setRate(0);
        user1.setAvatarUrl(lnkToImg2);
        user1.setRequestSent(true);
        user1.setCarYear(2009);
        user1.setBirthday(Utils.ymdToTs(1985, 4, 1));
        user1.setCompanionship(true);
        user1.setSmsActivated(true);
        user1.setStatus(0);
        user1.setRequestId(67);
        user1.setCompanionshipCount(0);
        user1.setCommonCompanionsCount(0);

        User user2 = new User();
        user2.setId(2);
        user2.setFirstName("Роман");
        user2.setLastName("Воронин");
        user2.setGender(1);
        user2.setMobilePhone("+12345678911");
        user2.setCarType(2);
        user2.setCarName("Nissan");
        user2.setCarModel("G-TR");
        user2.setDrivingAge(2);
        user2.setAbout("Директор магазина одежды. Интересуюсь модой.");
        user2.setRate(0);
        user2.setAvatarUrl(lnkToImg1);
        user2.setRequestSent(true);
        user2.setCarYear(2002);
        user2.setBirthday(Utils.ymdToTs(1985, 4, 2));
        user2.setCompanionship(true);
        user2.setSmsActivated(true);
        user2.setStatus(0);
        user2.setRequestId(67);
        user2.setCompanionshipCount(0);
        user2.setCommonCompanionsCount(0);

        // Arrays.asList returns a fixed-size list, so calling add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(user1, user2);
    }

    /**
     * One sample has status 2 (STATUS_IN_REQUEST) and the other status 1 (STATUS_OUT_REQUEST), and
     * both have companionship false.
     */
    public static List<User> getFakeRequestsUsers() {
        String lnkToImg1 = String.format("drawable://%d", R.drawable.fake_user_1);
        String lnkToImg2 = String.format("drawable://%d", R.drawable.fake_user_2);

        // The ids 1 and 2 repeat those of getFakeHitchers, so storing both lists through
        // createOrUpdate would overwrite one pair of rows with the other.
        User user1 = new User();
        user1.setId(1);
        user1.setFirstName("Михаил");
        user1.setLastName("Иванов");
        user1.setGender(1);
        user1.setMobilePhone("+12345678913");
        user1.setCarType(3);
        user1.setCarModel("A6");
        user1.setDrivingAge(3);
        user1.setAbout("");
        user1.setRate(0);
        user1.setAvatarUrl(lnkToImg1);
        user1.setRequestSent(true);
        user1.setCarYear(2011);
        user1.setBirthday(Utils.ymdToTs(1985, 4, 3));
        user1.setCarName("Audi");
        user1.setCompanionship(false);
        user1.setSmsActivated(true);
        user1.setStatus(2);
        user1.setRequestId(66);
        user1.setCompanionshipCount(0);
        user1.setCommonCompanionsCount(0);


        User user2 = new User();
        user2.setId(2);
        user2.setFirstName("Ирина");
        user2.setLastName("Цветаева");
        user2.setGender(0);
        user2.setMobilePhone("+12345678914");
        user2.setCarType(4);
        user2.setCarModel("2110");
        user2.setDrivingAge(4);
        user2.setAbout("");
        user2.setRate(0);
        user2.setAvatarUrl(lnkToImg2);
        user2.setRequestSent(true);
        user2.setCarYear(2004);
        user2.setBirthday(Utils.ymdToTs(1985, 4, 4));
        user2.setCarName("ВАЗ");
        user2.setCompanionship(false);
        user2.setSmsActivated(true);
        user2.setStatus(1);
        user2.setRequestId(66);
        user2.setCompanionshipCount(0);
        user2.setCommonCompanionsCount(0);

        return Arrays.asList(user1, user2);
    }

    /**
     * Needs a phone and at least one non-empty name part. For example, an empty first name, last
     * name "X" and phone "+1" gives true, while two empty name parts give false whatever the phone
     * is.
     */
    public boolean isUserProfileFilled() {
        boolean needFirstName = !TextUtils.isEmpty(getFirstName());
        boolean needLastName = !TextUtils.isEmpty(getLastName());
        boolean phone = !TextUtils.isEmpty(getMobilePhone());
        return (needFirstName || needLastName) && phone;
    }

    /**
     * The context is only null-checked; the login comes from LoginInfoDAO.getLogin().
     */
    public static boolean isCurrentUserGuest(Context context) {
        Utils.notNullObject(context);
        return GUETS_LOGIN.equals(LoginInfoDAO.getLogin());
    }

    /**
     * Joins the name parts with Utils.join. Unlike getFullName, it does not trim the result.
     */
    public String getUserNames() {
        return Utils.join(" ", getFirstName(), getLastName());
    }

    /**
     * Returns true exactly when the current login is the guest login, and only then shows a yes/no
     * dialog. The return value stays true even if building or showing the dialog throws, because
     * the catch below swallows the exception.
     */
    public static boolean showDialogDoYouWantRegister(final BaseActivity activity) {
        Utils.notNullObject(activity);
        boolean result = isCurrentUserGuest(activity);
        if (result) {
            try {
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts here. It starts RegActivity2 with request
                        // code 7, so the calling activity receives the result in onActivityResult
                        // under that code.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            Intent regIntent = new Intent(activity, RegActivity2.class);
                            activity.startActivityForResult(regIntent, 7);
                        }
                    }
                };
                // The dialog uses the app name as its title, the "unavailable in guest mode"
                // message and yes/no buttons, with the listener above handling clicks.
                activity.dialogModel().getButtonDialog(R.string.app_name,
                        R.string.common_guest_dialog_func_unavailable_in_guest_mode,
                        new int[]{R.string.common_yes, R.string.common_no},
                        true, onClick).show();
            } catch (Exception e) {
                // On this time ignore this.
            }
        }
        return result;
    }

    /**
     * Relies on the -1 default of carType set by the no-argument constructor.
     */
    public boolean userHasCar() {
        return getCarType() != -1;
    }

    /**
     * Needs both a non-empty phone number and the SMS-activated flag set.
     */
    public boolean userPhoneConfirmed() {
        return !TextUtils.isEmpty(getMobilePhone()) && getSmsActivated();
    }

    public String getFullAvatarUrl(Context context) {
        return TextUtils.isEmpty(getAvatarUrl()) ? "" : Utils.join("/",
                "http://" + HostPortManager.INSTANCE.getHostAndPort(context).first, getAvatarUrl());
    }

    /**
     * Same construction as the instance method, for callers that have only a raw avatar path and
     * no User.
     */
    public static String getFullAvatarUrl(Context context, String avatarUrl) {
        return TextUtils.isEmpty(avatarUrl) ? "" : Utils.join("/",
                "http://" + HostPortManager.INSTANCE.getHostAndPort(context).first, avatarUrl);
    }

    /**
     * Falls back to the common_user_without_name string when the joined and trimmed name is empty,
     * for example when both parts are "".
     */
    public static String getNameForActionBar(Context context, String firstName, String lastName) {
        String name = Utils.join(" ", firstName, lastName);
        name = name.trim();
        if (name.length() == 0) {
            name = context.getString(R.string.common_user_without_name);
        }
        return name;
    }

    /**
     * Orders users by id. A null argument compares as id 0, so a user with id 5 compared with null
     * gives 1.
     */
    @Override
    public int compareTo(User another) {
        Integer thisId = getId();
        Integer anotherId = another != null ? another.getId() : 0;

        return thisId.compareTo(anotherId);
    }
}
