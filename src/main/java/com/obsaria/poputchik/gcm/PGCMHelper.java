package com.obsaria.poputchik.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PSpiceService;
import com.obsaria.poputchik.api.user.SendRegIdRequest;
import com.obsaria.poputchik.ui.PBaseActivity;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

/**
 * Process-wide singleton for GCM registration. The registration ID is stored with the app
 * versionCode, and a different versionCode forces a new registration.
 */
public class PGCMHelper 
{
	public static final int NOTIFICATION_ID 						= 1;
	public static final String SENDER_ID 							= "YOUR_GCM_SENDER_ID";
	
	public static final String EXTRA_PUSH_MESSAGE 					= "message";
	public static final String EXTRA_PUSH_TYPE					 	= "type";
	public static final String EXTRA_PUSH_OBJECT_ID  				= "object_id";
	public static final String EXTRA_PUSH_SUBOBJECT_ID 				= "subobject_id";
	
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST 		= 9000;
	
	private static PGCMHelper INSTANCE;
	
	PBaseActivity 								mActivity;
	final Context 								mContext;
	private static final Class<?> 				ACTIVITY_TO_LAUNCH = NavigationActivity.class;	
	String 										mRegId;
	GoogleCloudMessaging 						mGcm;
	private boolean 							isUUIDSent;
	private SpiceManager						mSpiceManager;

	/**
	 * The activity passed on the most recent call is kept for dialogs. Later calls return the
	 * same instance.
	 */
	public static synchronized PGCMHelper getInstance(PBaseActivity activity) 
	{
		if(INSTANCE == null) {
			INSTANCE = new PGCMHelper(activity);
		} else {
			INSTANCE.mActivity = activity;
		}
		
		return INSTANCE;
	}
	
	private PGCMHelper(PBaseActivity activity) 
	{
		this.mContext = activity.getApplicationContext();
		this.mActivity = activity;	
		
		if(mSpiceManager == null) {
			mSpiceManager = new SpiceManager(PSpiceService.class);
		}
		
		// Started here so that the request in sendRegistrationIdToBackend has a running manager.
		mSpiceManager.start(mContext);
	}
	
	/**
	 * Gets the current app version.
	 *
	 * @return App version code
	 */
	private static int getAppVersion(Context context) 
	{
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * True when the top activity of the most recent task has a class name containing
	 * "NavigationActivity".
	 */
	static boolean isAppRunning(Context context) 
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().contains(ACTIVITY_TO_LAUNCH.getSimpleName());
	}
	
	static void sendNotification(Context context, Bundle extraz) 
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent launchIntent = new Intent(context, ACTIVITY_TO_LAUNCH);
		launchIntent.putExtras(extraz);

		// CLEAR_TOP with SINGLE_TOP reuses an existing NavigationActivity and hands it the extras
		// through onNewIntent instead of stacking a new one. NEW_TASK is needed because the caller
		// can be a service.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				   | Intent.FLAG_ACTIVITY_SINGLE_TOP
				   | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent and overwrites its
		// extras, so a tap opens the latest push's data.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String message = extraz.getString(EXTRA_PUSH_MESSAGE);
		
		// A push with no message text posts no notification.
		if (!TextUtils.isEmpty(message))
		{
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.enabled_white)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setStyle( new NotificationCompat.BigTextStyle().bigText(message) )
					.setContentText(message)
					.setOngoing(false)
					.setVibrate(new long[] {100, 200, 100, 600})
					.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
						

			// The fixed ID makes each push replace the previous notification instead of adding
			// another.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
	
	/**
	 * Removes whatever sendNotification posted, since both use NOTIFICATION_ID.
	 */
	public static void cancelNotification(Context context) 
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Attempts to register when application starts up. If the application has already been registered on a
	 * previous Activity, it will load the details from shared preferences.
	 */
	public void register() 
	{
		// Check Google Play Services
		if (checkPlayServices()) 
		{			
			mGcm = GoogleCloudMessaging.getInstance(mContext);
			
			mRegId = getRegistrationId(mContext);

			// An empty ID means one of three things: nothing is stored, loading failed, or the
			// versionCode changed. An existing ID is not re-sent to the backend here; only a fresh
			// registration leads to sendRegistrationIdToBackend.
			if (mRegId.isEmpty()) 
			{
				// Make a new registration if we don't have one yet
				registerInBackground();
			}
		} 
		else 
		{
			PLogger.log("No valid Google Play Services APK found.");
		}
	}
		
	/**
	 * Re-checks Google Play Services availability.
	 */
	public void onResume() 
	{
		// The result is ignored. This is called only to show the resolution dialog if Play
		// Services became unavailable while paused.
		checkPlayServices();
	}
			
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() 
	{
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		boolean result = true;
		
		if (code != ConnectionResult.SUCCESS) {
			
			if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
				if (mActivity != null) {
					// The dialog's outcome reaches the activity's onActivityResult under
					// PLAY_SERVICES_RESOLUTION_REQUEST.
					GooglePlayServicesUtil.getErrorDialog(code, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST)
							.show();
				} else {
					PLogger.log("GooglePlayServicesUtil.isUserRecoverableError() = true");
				}
			} else {
				PLogger.log("This device is not supported.");
			}
			
			// Any code other than SUCCESS returns false, whether or not it is recoverable.
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() 
	{	
		new AsyncTask<Void, Void, Boolean>()
		{				
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				Boolean isRegSucceed = false;
				
				try 
				{
					if (mGcm == null) 
					{
						mGcm = GoogleCloudMessaging.getInstance(mContext);
					}
					
					// register blocks on network I/O, which is why this runs in doInBackground.
					mRegId = mGcm.register(SENDER_ID);
					PLogger.log("Device registered, registration ID=" + mRegId);
					
					isRegSucceed = true;
					
					// Persist the regID - no need to register again
					storeRegistrationId(mContext, mRegId);
					
				} 
				catch (IOException ex) 
				{
					// On IOException nothing is stored, so the next register() call tries again.
					PLogger.log("Error :" + ex.getMessage());
				}
				
				return isRegSucceed;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Runs on the UI thread. sendRegistrationIdToBackend reads the ID back from
				// preferences, which works because doInBackground stored it first.
				if(result == true)
					sendRegistrationIdToBackend();
			}
			
		}.execute(null, null, null);
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	public SharedPreferences getGcmPreferences(Context context) 
	{
		// The file name is the simple class name, "PGCMHelper".
		return context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) 
	{
		String registrationId = "";
		try
		{
			// Any exception here, including a missing entry, is logged and yields an empty ID.
			RegistrationInfo registrationInfo = PPreferences.getInstance().loadFromPreferences(RegistrationInfo.class);
			int currentVersion = getAppVersion(context);
			// An ID saved under another versionCode counts as absent, so an app update forces
			// registration again.
			if (registrationInfo.mAppVersion != currentVersion) {
				PLogger.log("App version changed.");
				return "";
			}
			
			registrationId = registrationInfo.mRegId;
		}
		catch (Exception e)
		{
		    	PLogger.log("Registration not found.");
		}
		
		return registrationId;
	}

	private static class RegistrationInfo
	{
		@JsonProperty private String mRegId;
		@JsonProperty private int    mAppVersion;
		
		private RegistrationInfo() {} //for jackson
		
		private RegistrationInfo(String regId, int appVersion)
		{
			mRegId = regId;
			mAppVersion = appVersion;
		}
		
	}
	/**
	 * Stores the registration ID and app versionCode in the application's
	 * preferences.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	public void storeRegistrationId(Context context, String regId) 
	{
		int appVersion = getAppVersion(context);
		PLogger.log("Saving regId on app version " + appVersion);
		
		// Saving the versionCode alongside the ID is what lets getRegistrationId discard the ID
		// after an update.
		PPreferences.getInstance().saveToPreferences(new RegistrationInfo(regId, appVersion));
	}
	
	public void sendRegistrationIdToBackend()
	{
		PLogger.log("sendRegistrationIdToBackend()");
		final String regId = getRegistrationId(mContext);
		
		// Sends whatever getRegistrationId returns now, which is empty if no ID is stored for this
		// version.
		mSpiceManager.execute(new SendRegIdRequest(regId), new RequestListener<PObjectResponse>() {
			
			@Override
			public void onRequestSuccess(PObjectResponse pObjectResponse) {
				// isResponseGcmSendRegId reports this flag. It is false until a send succeeds and
				// goes back to false on a failed send.
				isUUIDSent = true;
				PLogger.log("GCM REG ID DISPATCHED:" + regId);
			}
			
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				isUUIDSent = false;
			}
		});

		
	}

	
	/**
	 * True only when an ID is stored for the current versionCode.
	 */
	public boolean isRegistrationId()
	{
		return  !TextUtils.isEmpty(getRegistrationId(mContext));
	}
	
	public boolean isResponseGcmSendRegId()
	{
		return isUUIDSent;
	}
	
}
