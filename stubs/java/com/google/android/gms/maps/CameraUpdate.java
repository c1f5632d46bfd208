// Stand-in for Google Play services maps (a renderer; not available here): a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera position after this move on the given map. */
	abstract CameraPosition apply(GoogleMap map);
}
