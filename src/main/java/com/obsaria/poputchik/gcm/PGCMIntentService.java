/*
 * Handles each push intent on the IntentService worker thread. A regular message with a logged-in
 * user has its numeric type read. The type decides whether PGCMHelper.sendNotification posts a
 * notification, which is skipped when the app is in the foreground and the message is about the
 * chat or event already open. The service then releases the wake lock taken by
 * PGCMBroadcastReceiver.
 */
package com.obsaria.poputchik.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.PoputchikApp;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PGCMIntentService extends IntentService {

	public PGCMIntentService() {
		super(PGCMIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		if (!extras.isEmpty()) // has effect of unparcelling Bundle
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				// All good, we should have all the info as long as this is a regular message
				PLogger.log(extras.toString());
				// A current user id of -1 skips all handling, so nothing is posted.
				if(PSessionInfo.getInstance().getCurrentUserId() != -1)
				{				
					// With no type extra, -1 matches no case and the notification is posted.
					int type = -1;
					if(intent.hasExtra(PGCMHelper.EXTRA_PUSH_TYPE))
					{
						String typeString = intent.getStringExtra(PGCMHelper.EXTRA_PUSH_TYPE);
						// A non-numeric value throws NumberFormatException and leaves the method
						// before completeWakefulIntent.
						type=Integer.valueOf(typeString);
					}
					
					boolean flagGenerateNotification = true;
					switch (type)
					{
					case 1:
					case 2:
					case 3:
						PSessionInfo.getInstance().incrementSessionCounter(2);
						break;
					case 7: //new message
						int objectId = -1;
						if(intent.hasExtra(PGCMHelper.EXTRA_PUSH_OBJECT_ID))
						{
							 String objectIdString = intent.getStringExtra(PGCMHelper.EXTRA_PUSH_OBJECT_ID);
							 objectId=Integer.valueOf(objectIdString);
						}
						
						// Without an object id, type 7 never notifies. For example, subobject 42
						// arriving in the foreground while the current chat author is 42
						// suppresses the notification.
						if(objectId != -1)
						{
							if(((PoputchikApp)getApplication()).isInForeground())
							{
								int subobjectId = -1;
								if(intent.hasExtra(PGCMHelper.EXTRA_PUSH_SUBOBJECT_ID))
								{
									 String subobjectIdString = intent.getStringExtra(PGCMHelper.EXTRA_PUSH_SUBOBJECT_ID);
									 subobjectId=Integer.valueOf(subobjectIdString);
								}
								
								// The -1 check keeps a missing subobject id from matching a chat
								// author id of -1.
								if(subobjectId != -1 && subobjectId == ((PoputchikApp)getApplication()).getCurrentChatAuthorId())
								{
									flagGenerateNotification = false;
								}
							}
						}
						
						else
							flagGenerateNotification = false;
						
						break;
						
					case 18: //new event
						int currentChatEventId = -1;
						if(intent.hasExtra(PGCMHelper.EXTRA_PUSH_OBJECT_ID))
						{
							 String objectIdString = intent.getStringExtra(PGCMHelper.EXTRA_PUSH_OBJECT_ID);
							 currentChatEventId=Integer.valueOf(objectIdString);
						}
						
						// A missing object id leaves currentChatEventId at -1, so the notification
						// is kept.
						if(((PoputchikApp)getApplication()).isInForeground() && currentChatEventId != -1 && currentChatEventId == ((PoputchikApp)getApplication()).getCurrentChatEventId())
						{
							flagGenerateNotification = false;
						}
						
					}
					
					if(flagGenerateNotification)
					{
						// The extras go into the launch intent, and nothing is posted if the
						// message text is empty.
						PGCMHelper.sendNotification(this, extras);
					}
					
				}
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		PGCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
