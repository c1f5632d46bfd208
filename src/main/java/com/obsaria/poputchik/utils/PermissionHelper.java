package com.obsaria.poputchik.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obsaria.poputchik.PPreferences;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PermissionHelper implements ActivityCompat.OnRequestPermissionsResultCallback {	
	private static final int DEFAULT_PERMISSION_REQUEST_CODE = 1;
	private static final int LOCATION_REQUEST_CODE = 0x29A;
	private static final String PREF_PERMISSIONS = "permissions111";

	private static final String[] MAP_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION, 
		Manifest.permission.ACCESS_COARSE_LOCATION };	
	
	private static final String[] NETWORK_PERMISSIONS = { Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET };
	
	private static final String[] ACCOUNTS_PERMISSIONS = { Manifest.permission.GET_TASKS };
	
	private static final String[] MISC_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
		"com.obsaria.poputchik.permission.C2D_MESSAGE", 
		"com.google.android.c2dm.permission.RECEIVE", 
		Manifest.permission.GET_ACCOUNTS, 
		Manifest.permission.WAKE_LOCK,
		Manifest.permission.VIBRATE };
	
	
	
	
	/**
	 * Returns true only if every listed permission is granted, and true for an empty array. When
	 * asking is on, the whole set is requested once if any permission is missing.
	 */
	public static boolean checkForPermission(Activity a, String[] permissions, boolean askForApermissionIfMisssing) {
		List<Boolean> permissionChecklist = new ArrayList<Boolean>();
		for (String permission : permissions) {
			// Verify that all required permissions have been granted.
			if (ContextCompat.checkSelfPermission(a, permission) != PackageManager.PERMISSION_GRANTED) {
				// This app does not have all the permissions it needs.
				if (askForApermissionIfMisssing) {
					askPermission(a, permissions);
					askForApermissionIfMisssing = false;
				}
				
				permissionChecklist.add(false);				
			} else {
				permissionChecklist.add(true);
			}
		}
		
		for (boolean granted : permissionChecklist) {
			if (!granted)
				return false;
		}
		
		return true;
	}

	public static void askPermission(Activity a, String[] ... permissionSets) {
		List<String> all = new ArrayList<String>();
		for (String[] permissions : permissionSets) {
			all.addAll(java.util.Arrays.asList(permissions));
		}
		// One request for all the sets: Android cancels a request made while another is pending.
		ActivityCompat.requestPermissions(a, all.toArray(new String[all.size()]), DEFAULT_PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		List<String> notGranted = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				notGranted.add(permissions[i]);
		}
		
		// Saves the denied permissions as one semicolon-joined string, replacing the previous
		// value. Each callback overwrites it, and an all-granted result stores an empty string.
		PPreferences.getInstance().saveToPreferencesString(PREF_PERMISSIONS, android.text.TextUtils.join(";", notGranted));
	}

	public static void askAllPermissions(Activity a) {
		// Sets are requested in this order, all in one request.
		askPermission(a, MAP_PERMISSIONS, NETWORK_PERMISSIONS, MISC_PERMISSIONS, ACCOUNTS_PERMISSIONS);
	}

	/**
	 * @return the MAP_PERMISSIONS
	 */
	public static String[] getMapPermissions() {
		// Returns the shared array itself, so a caller that changes it changes the constant.
		return MAP_PERMISSIONS;
	}

	/**
	 * @return the NETWORK_PERMISSIONS
	 */
	public static String[] getNetworkPermissions() {
		return NETWORK_PERMISSIONS;
	}

	/**
	 * @return the MISC_PERMISSIONS
	 */
	public static String[] getMiscPermissions() {
		return MISC_PERMISSIONS;
	}

	/**
	 * @return the ACCOUNTS_PERMISSIONS
	 */
	public static String[] getAccountsPermissions() {
		return ACCOUNTS_PERMISSIONS;
	}


}
