/*
 * Holds one persisted row of app-start bookkeeping: a launch counter, two boolean flags, the
 * user's answer to the rate prompt and when that prompt was last shown. Every instance has id 1,
 * so StartAppInfoDAO.createOrUpdateInfo always writes the same row and getInfo reads it back.
 * Callers load the row, change it through incrementStartApp or the setters, then save it again,
 * because nothing here touches the database.
 */
package com.obsaria.poputchik.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

@DatabaseTable(tableName = StartAppInfo.TABLE_NAME)
public class StartAppInfo {

    public static final String TABLE_NAME = "startapp_info";

    private static final String IS_FIRST_MAIN_ACTIVITY_START = "IS_FIRST_MAIN_ACTIVITY_START";

    public static final String LAST_RATE_STATUS_DIALOG_SHOWING_TIME = "LAST_RATE_STATUS_DIALOG_SHOWING_TIME";

    public static final String ID = "id";

    public static final String START_APP_COUNTER = "StartAppCounter";

    public static final String RATE_STATUS_CHOSE = "RATE_STATUS_CHOSE";

    public static final String IS_START_APP_DIALOG_SHOWING = "IS_START_APP_DIALOG_SHOWING";

    /**
     * Fixed at 1 so every instance maps to the same primary key, the one StartAppInfoDAO.getInfo
     * queries.
     */
    @DatabaseField(columnName = ID, id = true)
    private int mId = 1;

    @DatabaseField(columnName = START_APP_COUNTER)
    private int mStartAppCounter = 0;

    @DatabaseField(columnName = IS_FIRST_MAIN_ACTIVITY_START)
    private boolean mIsStartAppDialogShowing = false;

    @DatabaseField(columnName = IS_START_APP_DIALOG_SHOWING)
    private boolean mIsFirstMainActivityStart = true;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a constant would stop
     * existing rows from reading back.
     */
    @DatabaseField(columnName = RATE_STATUS_CHOSE)
    private RateChose mRateChose = RateChose.REMIND_LATE;

    @DatabaseField(columnName = LAST_RATE_STATUS_DIALOG_SHOWING_TIME)
    private long mLastRateStatusDialogShowingTime = 0;

    /**
     * A new record gets the current time, so it counts as if the rate dialog was just shown.
     * ORMLite calls this constructor before filling in stored columns, so a loaded row keeps its
     * saved time.
     */
    public StartAppInfo() {
        mLastRateStatusDialogShowingTime = Calendar.getInstance().getTimeInMillis();
    }

    public void incrementStartApp() {
       mStartAppCounter++;
    }

    public void setEnableFirstMainActivityStartFlag(boolean isEnable){
        mIsFirstMainActivityStart = isEnable;
    }

    public boolean isFirstMainActivityStart() {
        return mIsFirstMainActivityStart;
    }

    /**
     * True only right after the first increment: a fresh counter of 0 becomes 1 on the first
     * launch, then 2 on the next launch, which gives false.
     */
    public boolean isFirstAppStart() {
        return mStartAppCounter == 1;
    }

    public boolean isStartAppDialogShowing() {
        return mIsStartAppDialogShowing;
    }

    public void setIsStartAppDialogShowing(boolean isShowing) {
        mIsStartAppDialogShowing = isShowing;
    }

    public RateChose getRateChose() {
        return mRateChose;
    }

    public void setRateChose(RateChose chose) {
        mRateChose = chose;
    }

    public void setLastRateStatusDialogShowingTime(long time) {
        mLastRateStatusDialogShowingTime = time;
    }

    public long getLastRateStatusDialogShowingTime() {
        return mLastRateStatusDialogShowingTime;
    }

    public static enum RateChose {
        REMIND_LATE,
        RATE,
        NOT_SHOW_AGAIN
    }

}
