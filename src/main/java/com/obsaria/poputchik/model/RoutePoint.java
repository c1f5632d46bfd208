/*
 * Holds one point of a route as read from and written to JSON: an optional id and route id,
 * coordinates, a departure value, a name, an English name and a locale. Coordinates start at
 * Double.MAX_VALUE and departure at -1, so a point that was never filled in can be told apart from
 * a real one. isFake checks the coordinates, resolved checks that a name and locale are present,
 * and haveEqualFields compares two points on whichever fields the caller picks.
 */
package com.obsaria.poputchik.model;

import android.text.TextUtils;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutePoint extends PObjectResponse
{
	public static final String	ID				= "id";
	public static final String	ROUTE_ID		= "route_id";
	public static final String	LATITUDE		= "latitude";
	public static final String	LONGITUDE		= "longitude";
	public static final String	DEPARTURE		= "departure";
	public static final String	NAME			= "name";
	public static final String	NAME_EN			= "name_en";
	public static final String	LOCALE			= "locale";

	/**
	 * Nullable so an absent id stays distinct from 0; getId reports null as 0.
	 */
	@JsonProperty(ID)
	private Integer				mId;
	@JsonProperty(ROUTE_ID)
	private Integer				mRouteId;
	@JsonProperty(LATITUDE)
	private double				mLatitude		= Double.MAX_VALUE;
	@JsonProperty(LONGITUDE)
	private double				mLongitude		= Double.MAX_VALUE;
	@JsonProperty(DEPARTURE)
	private int					mDeparture		= -1;
	@JsonProperty(NAME)
	private String				mName			= "";
	@JsonProperty(NAME_EN)
	private String				mNameEn			= "";
	@JsonProperty(LOCALE)
	private String				mLocale			= "";

	public RoutePoint()
	{
	}

	/**
	 * Copies every field; the strings are copied as references.
	 */
	public RoutePoint(RoutePoint pRoutePoint)
	{
		mId = pRoutePoint.mId;
		mLatitude = pRoutePoint.mLatitude;
		mLongitude = pRoutePoint.mLongitude;
		mDeparture = pRoutePoint.mDeparture;
		mName = pRoutePoint.mName;
		mNameEn = pRoutePoint.mNameEn;
		mLocale = pRoutePoint.mLocale;
		mRouteId = pRoutePoint.mRouteId;
	}

	/**
	 * Name and locale stay empty, so resolved() is false until both are filled in.
	 */
	public RoutePoint(double latitude, double longitude)
	{
		mLongitude = longitude;
		mLatitude = latitude;
	}

	public int getId()
	{
		return mId != null ? mId : 0;
	}

	public void setId(int pId)
	{
		mId = pId;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(double pLatitude)
	{
		mLatitude = pLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	/**
	 * Passes the stored coordinates through, so for a fake point this carries the MAX_VALUE
	 * sentinels; check isFake first.
	 */
	public LatLng getLocation()
	{
		return new LatLng(mLatitude, mLongitude);
	}

	public void setLongitude(double pLongitude)
	{
		mLongitude = pLongitude;
	}

	public int getDeparture()
	{
		return mDeparture;
	}

	public void setDeparture(int pDeparture)
	{
		mDeparture = pDeparture;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String pName)
	{
		mName = pName;
	}

	public String getNameEn()
	{
		return mNameEn;
	}

	public void setNameEn(String pNameEn)
	{
		mNameEn = pNameEn;
	}

	public String getLocale()
	{
		return mLocale;
	}

	public void setLocale(String pLocale)
	{
		mLocale = pLocale;
	}

	public int getRouteId()
	{
		return mRouteId;
	}

	public void setRouteId(int pRouteId)
	{
		mRouteId = pRouteId;
	}

	/**
	 * Starts true only when both points are non-null, then ANDs in each enabled comparison, so
	 * with every flag false two non-null points are equal. Coordinates use exact double equality.
	 * Example: same coordinates, departures 10 and 20, flags (true, false, true) gives false.
	 */
	public static boolean haveEqualFields(RoutePoint point1, RoutePoint point2, boolean pCompareCoords, boolean pCompareNames, boolean pCompareDeparture)
	{
		boolean result = point1 != null && point2 != null;
		if (result)
		{
			if (pCompareCoords)
			{
				result &= point1.getLatitude() == point2.getLatitude() && point1.getLongitude() == point2.getLongitude();
			}
			if (pCompareNames)
			{
				result &= point1.getName().equals(point2.getName()) && point1.getNameEn().equals(point2.getNameEn());
			}
			if (pCompareDeparture)
			{
				result &= point1.getDeparture() != point2.getDeparture() ? false : true;
			}
		}
		return result;
	}

	public boolean isFake()
	{
		// True if either coordinate still holds the sentinel, e.g. a no-arg point where only
		// setLatitude was called.
		return mLatitude == Double.MAX_VALUE || mLongitude == Double.MAX_VALUE;
	}

	public boolean resolved()
	{
		// Both name and locale must be non-empty; the English name is not checked.
		return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mLocale);
	}
}
