// Stand-in for Google Play services location (a device; not available here): the old location
// client, handing on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * connect() answers onConnected on the main looper; a disconnect() before that cancels it. The
 * connection never fails, so the failure listener is not kept.
 */
public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnecting) {
					mConnecting = false;
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		return LastLocation.get(mContext);
	}
}
