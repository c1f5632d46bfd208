/*
 * Turns Android connectivity-change broadcasts into a true/false callback. A caller builds it with
 * a listener, registers it with the filter from getFilter, and each matching broadcast calls
 * onStateChanged once.
 */
package com.obsaria.poputchik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ConnectionChecker extends BroadcastReceiver {
	
	public interface OnStateChangeListener {
		public void onStateChanged(boolean connected);
	}
	
	private OnStateChangeListener mListener;
	
	public ConnectionChecker(OnStateChangeListener listener) {
		mListener = listener;
	}
	
	public IntentFilter getFilter() {
		IntentFilter mIFNetwork = new IntentFilter();
		mIFNetwork.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		return mIFNetwork;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// A missing noConnectivity extra reads as false, so the listener is then told the
			// device is connected.
			boolean nc = intent.getBooleanExtra("noConnectivity", false);
			mListener.onStateChanged(!nc);
		}
	}
}
