// Stand-in for Google Play services maps (a renderer; not available here): a plain light area that
// holds one GoogleMap. The lifecycle calls have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	static final int LAND_COLOUR = 0xffe8e4da;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GoogleMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(LAND_COLOUR);
		mMap = new GoogleMap(this);
	}

	public GoogleMap getMap() {
		return mMap;
	}

	/** Answers on the main looper, in the order asked. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}
}
