/*
 * Forwards each incoming push broadcast to PGCMIntentService under a wake lock, and marks the
 * broadcast handled.
 */
package com.obsaria.poputchik.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class PGCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	        ComponentName comp = new ComponentName(context.getPackageName(), PGCMIntentService.class.getName());
	        // The wake lock taken here is held until PGCMIntentService calls completeWakefulIntent
	        // with this same intent.
	        startWakefulService(context, (intent.setComponent(comp)));
	        setResultCode(Activity.RESULT_OK);
	}
}
