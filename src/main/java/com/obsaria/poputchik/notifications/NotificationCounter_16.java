/*
 * ORMLite entity that stores one counter per NotificationType, with the enum as primary key. It
 * offers in-memory increment and reset, and writes the type and then the count to a Parcel.
 */
package com.obsaria.poputchik.notifications;

import android.os.Parcel;

import com.obsaria.poputchik.db.BaseEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NotificationCounter")
public class NotificationCounter_16 extends BaseEntity {
    public static final String ID = "id";
    public static final String COUNTER = "counter";

    @DatabaseField(columnName = ID, id = true)
    private NotificationType mId ;
    @DatabaseField(columnName = COUNTER)
    private int mCounter;


    public static enum NotificationType{
        REQUESTS;
    }

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public NotificationCounter_16(){
    }

    public NotificationCounter_16(NotificationType id, int counter){
        this.mId = id;
        this.mCounter = counter;
    }

    //--------------------parcelable------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any Parcel reader must read in this order: the type as a Serializable, then the counter.
        dest.writeSerializable(this.mId);
        dest.writeInt(this.mCounter);
    }

    //--------------------end parcelable----------
    public void incriment(){
        // Changes only the field; the stored row changes only when this entity is saved again.
        mCounter ++;
    }
    public void flush(){
        this.mCounter = 0;
    }

    public int getCounter(){
        return this.mCounter;
    }
 }
