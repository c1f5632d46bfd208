/*
 * Keeps one notification counter per type in a table keyed by the
 * NotificationCounter_16.NotificationType value itself. Each static method fetches the DAO from
 * the helper and loads the counter row for the given type. It then either reads the count, or
 * changes it in memory and writes it back with createOrUpdate, so the stored row changes only once
 * that save runs. SQLException is wrapped in RuntimeException.
 */
package com.obsaria.poputchik.db;

import com.obsaria.poputchik.notifications.NotificationCounter_16;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class NotificationCounterDAO_16 extends BaseDaoImpl<NotificationCounter_16, NotificationCounter_16.NotificationType> {

	protected NotificationCounterDAO_16(ConnectionSource connectionSource,
			Class<NotificationCounter_16> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public static void incrementNotification(NotificationCounter_16.NotificationType id)
	{
		 NotificationCounterDAO_16 notificationCounterDAO16 = HelperFactory.getHelper().getNotificationCounterDAO_16();
		 try
		 {
			 NotificationCounter_16 notificationCounter16 = notificationCounterDAO16.queryForId(id);
			 // The change is made on the loaded object first; without the createOrUpdate that
			 // follows, the database would keep the old count.
			 notificationCounter16.incriment();
			 notificationCounterDAO16.createOrUpdate(notificationCounter16);
		 }
		 catch (SQLException ex)
		 {
			throw new RuntimeException(ex);
		 }
	}
	
	
	public static void flushNotification(NotificationCounter_16.NotificationType id)	
	{
		NotificationCounterDAO_16 notificationCounterDAO16 = HelperFactory.getHelper().getNotificationCounterDAO_16();
		try
		{
			NotificationCounter_16 notificationCounter16 = notificationCounterDAO16.queryForId(id);
			notificationCounter16.flush();
			notificationCounterDAO16.createOrUpdate(notificationCounter16);
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	public static int getCounterById(NotificationCounter_16.NotificationType id)
	{
		NotificationCounterDAO_16 notificationCounterDAO16 = HelperFactory.getHelper().getNotificationCounterDAO_16();
		try
		{
			NotificationCounter_16 notificationCounter16 = notificationCounterDAO16.queryForId(id);
			return notificationCounter16.getCounter();
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
	}

}
