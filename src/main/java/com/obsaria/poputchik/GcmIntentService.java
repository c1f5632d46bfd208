package com.obsaria.poputchik;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.NotificationCounterDAO_16;
import com.obsaria.poputchik.notifications.NotificationCounter_16;
import com.obsaria.poputchik.utils.Debug;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {
 *	"sdk": "GCM",
 *	"type": «Тип пуша»,
 *	"object_id": «первичный ключ объекта»,
 *	"subobject_id": «первичный ключ подобъекта»,
 *	"message": «текст для написания в журнале»
 *	}
 *	Типы уведомлений (field name = «type»):
 *		1 - пришла оферта на обычного пассажира	object_id = id оферты
 *		2 - пришла оферта на транзитного пассажира	object_id = id оферты
 *		3 - пришла оферта на маршрутку	object_id = id оферты
 */
public class GcmIntentService extends IntentService {
	
	Debug debug = new Debug(this) {

		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	
	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	/**
	 * Every path ends by releasing the wake lock, including ignored message types.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; only regular GCM
			 * messages are handled, other types are ignored.
			 */

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				/*
				 * If it's a regular GCM message, do some work.
				 */
				
				debug.log(extras.toString());
				
				// An ID of -1 means no user is logged in; pushes are then dropped.
				if (LoginInfoDAO.getCurrentUserId() != -1) {
					
					//always show Notification on the top of the screen
					GcmHelper.sendNotification(this, extras);

					// increment number of incoming offers
					Integer type = -1;
					// "type" arrives as a string extra. When it is absent, -1 matches no case.
					if (intent.hasExtra("type")) {
						type = Integer.valueOf(intent.getStringExtra("type"));
					}
					switch (type) {
					// Types 1 to 3 are offers, as listed in the class comment. Each one bumps the
					// REQUESTS counter.
					case 1:
					case 2:
					case 3:
						NotificationCounterDAO_16.incrementNotification(NotificationCounter_16.NotificationType.REQUESTS);
						break;
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
