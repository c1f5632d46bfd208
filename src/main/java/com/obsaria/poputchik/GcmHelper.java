/*
 * Registers the device with Google Cloud Messaging and keeps the registration ID in private
 * preferences, stored alongside the app's versionCode, then reports the ID to the backend. Static
 * helpers turn push extras into a notification. register() checks Play Services, reads the stored
 * ID, and starts a background registration if none is valid. That task stores the new ID and, on
 * the UI thread, calls sendRegistrationIdToBackend(). sendRegistrationIdToBackend() records in
 * isUUIDSent whether the server accepted the ID.
 */
package com.obsaria.poputchik;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obsaria.poputchik.api.user.SendRegIdCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.SlidingActivity;
import com.obsaria.poputchik.utils.Debug;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class GcmHelper {

	/**
	 * Keys read from push extras; sendNotification shows only the EXTRA_PUSH_MESSAGE text.
	 */
	public static final String EXTRA_PUSH_TYPE = "type";
	public static final String EXTRA_PUSH_OBJECT_ID = "object_id";
	public static final String EXTRA_PUSH_SUBOBJECT_ID = "subobject_id";
	public static final String EXTRA_PUSH_MESSAGE = "message";
	/**
	 * PAYLOAD holds a JSON string whose REQUESTS integer getBidsNumberFromExtra reads.
	 */
	private static final String PAYLOAD = "payload";
	private static final String REQUESTS = "requests";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * A single fixed ID means each new push replaces the previous notification, and
	 * cancelNotification removes whichever is showing.
	 */
	public static final int NOTIFICATION_ID = 1;
	// !!! IMPORTANT !!!
	// this constant must correspond to Project Number in the Google Developer Console
	public static final String SENDER_ID = "283643866070";

	/**
	 * Set by register() on the calling thread and overwritten by the background registration task.
	 */
	String regid;
	GoogleCloudMessaging gcm;

	/**
	 * Logging from this helper is off because isDBG returns false.
	 */
	Debug debug = new Debug(this) {

		@Override
		protected boolean isDBG() {
			return false;
		}
	};

	final Context context;
	final BaseActivity activity;
	
	public GcmHelper(BaseActivity activity) {
		this.context = activity;
		this.activity = activity;
	}
	
	/**
	 * Returns the installed versionCode; a lookup failure is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
	try {
	    PackageInfo packageInfo = context.getPackageManager()
	            .getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private static final Class<?> activityToLaunch = SlidingActivity.class; 

	/**
	 * Looks only at the top activity of the most recent task and matches by substring of its class
	 * name.
	 */
	static boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1); 
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getClassName().contains(SlidingActivity.class.getSimpleName());
	}
	
	// Put the message into a notification and post it.
	static void sendNotification(Context context, Bundle extras) {
		NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, activityToLaunch);

		intent.putExtras(extras);

		// NEW_TASK allows launching from a non-activity context such as a service; SINGLE_TOP with
		// CLEAR_TOP reuses a running SlidingActivity instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_SINGLE_TOP | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// replaced by those of the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);

		String message = extras.getString(EXTRA_PUSH_MESSAGE);
		// A missing or empty message posts nothing. The vibration pattern below waits 100 ms,
		// vibrates 200 ms, pauses 100 ms, then vibrates 600 ms.
		if (!TextUtils.isEmpty(message)) {
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.enabled_white)
			.setContentTitle(context.getResources().getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(message))
			.setContentText(message)
			.setOngoing(false)
			.setVibrate(new long[] { 100, 200, 100, 600 })
			.setAutoCancel(true)
			.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}

	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(GcmHelper.NOTIFICATION_ID);
	}
	
	/**
	 * in order to get bids number, we must work with Bundle
	 * 1. extract payload
	 * 2. get requests
	 */
	
	public static String getBidsNumberFromExtra(Bundle extra) {
		
		JSONObject jsonObject;
		// Any failure falls back to "": a missing payload, bad JSON or a missing key; e.g. payload
		// {"requests":3} yields "3".
		String ret = "";
		try {
			jsonObject = new JSONObject(extra.getString(PAYLOAD));
			ret = Integer.toString(jsonObject.getInt(REQUESTS));
		} catch (Exception e) {
			//restore default string value
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * need to remove PAYLOAD info to show only message in the Notification
	 */
	public static void removePayloadFromExtra(Bundle extra) {
		
		try {
			extra.remove(PAYLOAD);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK
	 * and register in GCM if no valid registration ID is stored.
	 */
	public void register() {
		
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regid = getRegistrationId(context);

			// An empty ID means nothing is stored or the app version changed since it was stored.
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			debug.log("No valid Google Play Services APK found.");
		}	
	}
	
	/**
	 * Rechecks on every resume so the recovery dialog can reappear after the user returns.
	 */
	public void onResume() {
		checkPlayServices();
	}


	/**
	 * Returns true only on SUCCESS; a recoverable error shows the resolution dialog, anything else
	 * is just logged.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				
				if (this.activity != null) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this.activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					debug.log("GooglePlayServicesUtil.isUserRecoverableError() = true");
				}
			} else {
				debug.log("This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	
	
	private void registerInBackground() {
		// gcm.register is a blocking network call, so it runs off the UI thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean isRegSucceed = false;
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					debug.log(msg);

					isRegSucceed=true;

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					debug.log(msg);

					isRegSucceed=false;
				}
				return isRegSucceed;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, and the backend is contacted only after a
				// successful registration.
				if (result){
					sendRegistrationIdToBackend();
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	public SharedPreferences getGcmPreferences(Context context) {
		// The preferences file is named after the runtime class's simple name.
		return context.getSharedPreferences(getClass().getSimpleName(),
		Context.MODE_PRIVATE);
	}
	
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			debug.log("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			debug.log("App version changed.");
			return "";
		}

		return registrationId;
	}
	
	public boolean isRegistrationId(){
		return !TextUtils.isEmpty(getRegistrationId(context));
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		debug.log("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		// The ID and version are written in one commit so they always describe the same
		// registration.
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	/**
	 * False until the backend reports success; reset to false on an error response.
	 */
	private boolean isUUIDSent;
	
	public void sendRegistrationIdToBackend() {
		
		debug.log("sendRegistrationIdToBackend()");
		
		activity.loadServiceTask(new Runnable() {
			
			@Override
			public void run() {
				// The class's simple name tags the subscription. It is subscribed before the
				// command is enqueued and unsubscribed once the result arrives.
				final String tag = GcmHelper.this.getClass().getSimpleName();
				SuperCommand.Client mClient = new SuperCommand.Client() {

					@Override
					public void onResult(SuperCommand sc,	boolean requestParsingSuccess) {
						
						// handleError returns true when the response is an error.
						boolean isError = activity.handleError(sc, requestParsingSuccess, activity.dialogModel());
						
						if (!isError){
							isUUIDSent = true;
							SendRegIdCommand command = (SendRegIdCommand) sc;
							debug.log("GCM REG ID DISPATCHED:" + command.getUUID());
						} else {
							isUUIDSent = false;
						}
						activity.unsubscribe(tag);
					}
				};
				activity.subscribe(tag);
			
				// The ID is reread from preferences, so an ID stored under an older app version is
				// sent as "".
				SendRegIdCommand sendRegIdCommand = new SendRegIdCommand(activity, LoginInfoDAO.getToken(), getRegistrationId(context));
				activity.addTask(mClient, tag, sendRegIdCommand);
			}
		});
	}

	public boolean isResponseGcmSendRegId() {
		return isUUIDSent;
	}
	
}
