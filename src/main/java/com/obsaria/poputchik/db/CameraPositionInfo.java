package com.obsaria.poputchik.db;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The last camera position of the old map search (centre and zoom), kept in the single row with
 * id 1.
 */
@DatabaseTable(tableName = "cameraposition16")
public class CameraPositionInfo {
	public static final String ID = "id";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String ZOOM = "zoom";

	@DatabaseField(columnName = ID, id = true)
	private int mId = 1;
	@DatabaseField(columnName = LAT)
	private double mLat;
	@DatabaseField(columnName = LON)
	private double mLon;
	@DatabaseField(columnName = ZOOM)
	private float mZoom;

	/**
	 * ORMLite needs the no-arg constructor.
	 */
	public CameraPositionInfo() {
	}

	public CameraPositionInfo(double lat, double lon, float zoom) {
		mLat = lat;
		mLon = lon;
		mZoom = zoom;
	}

	public LatLng getLocation() {
		return new LatLng(mLat, mLon);
	}

	public float getZoom() {
		return mZoom;
	}
}
