package com.obsaria.poputchik.ui.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Camera position (centre and zoom) that Jackson can serialize and deserialize. The older map
 * search keeps it in the database too (CameraPositionInfoDAO_16), in the single row with id 1.
 */
@DatabaseTable(tableName = "cameraposition16")
public class CameraPositionInfo {
	public static final String ID = "id";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String ZOOM = "zoom";

	/**
	 * Jackson writes these private fields directly, so their JSON names follow the field names.
	 */
	@DatabaseField(columnName = ID, id = true)
	private int mId = 1;
	@JsonProperty @DatabaseField(columnName = LAT)
	private double mLat;
	@JsonProperty @DatabaseField(columnName = LON)
	private double mLon;
	@JsonProperty @DatabaseField(columnName = ZOOM)
	private float mZoom;

	/**
	 * Jackson needs the no-arg constructor.
	 */
	public CameraPositionInfo() {
		//for serialization
	}

	public CameraPositionInfo(double lat, double lon, float zoom){
		mLat = lat;
		mLon = lon;
		mZoom = zoom;
	}

	/**
	 * Copy constructor that copies all three values.
	 */
	public CameraPositionInfo(CameraPositionInfo cpi) {
		mLat = cpi.mLat;
		mLon = cpi.mLon;
		mZoom = cpi.mZoom;
	}

	public LatLng getLocation() {
		return new LatLng(mLat, mLon);
	}

	public float getZoom() {
		return mZoom;
	}

}
