/*
 * Maps the single login_info row that holds the saved login, password, token, current user id and
 * login type. Every instance carries id 1, so writing any instance through createOrUpdate replaces
 * that one row. Fields a constructor does not set keep their declared defaults.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LoginInfo.TABLE_NAME)
public class LoginInfo {

    public static final String TABLE_NAME = "login_info";
    public static final String ID = "id";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String CURRENT_USER_ID = "current_user_id";
    public static final String LOGIN_TYPE = "login_type";

    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_VK = 2;
    public static final int LOGIN_TYPE_FB = 3;


    /**
     * No constructor sets the id, which pins every read and write to the row that queryForId(1)
     * fetches.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id = 1;
    @DatabaseField(columnName = LOGIN)
    private String mLogin = "anonymous@anonymous.com";
    @DatabaseField(columnName = PASSWORD)
    private String mPassword = "12345";
    /**
     * -1 marks no current user; storeInfo and isInfoSaved in LoginInfoDAO both test against it.
     */
    @DatabaseField(columnName = CURRENT_USER_ID)
    private int mCurrentUserId = -1;
    @DatabaseField(columnName = LOGIN_TYPE)
    private int mLoginType = LOGIN_TYPE_NORMAL;
    /**
     * Starts null; dropToken stores an empty string instead, and isInfoSaved treats both as no
     * token.
     */
    @DatabaseField(columnName = TOKEN)
    private String mToken;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads; DatabaseHelper.onCreate
     * also uses it to seed the default row.
     */
    public LoginInfo() {}

    /**
     * Leaves the login type at LOGIN_TYPE_NORMAL.
     */
    public LoginInfo(String login, String password, String token, int currentUserID) {
        this.mLogin = login;
        this.mPassword = password;
        this.mToken = token;
        this.mCurrentUserId = currentUserID;
    }

    public LoginInfo(String login, String password, String token, int currentUserID, int loginType) {
        this.mLogin = login;
        this.mPassword = password;
        this.mToken = token;
        this.mCurrentUserId = currentUserID;
        this.mLoginType = loginType;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getToken() {
        return mToken;
    }

    public int getCurentUserId() {
        return mCurrentUserId;
    }

    public int getLoginType() {
        return mLoginType;
    }
}
