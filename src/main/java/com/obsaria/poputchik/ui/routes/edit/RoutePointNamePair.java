/*
 * Pairs a map coordinate with a place name and makes the pair Parcelable so it can travel in
 * Bundles and Intents.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

public class RoutePointNamePair extends Pair<LatLng, String> implements Parcelable
{
	public RoutePointNamePair(LatLng latLng, String name)
	{
		super(latLng, name);
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<RoutePointNamePair> CREATOR =
			new Parcelable.Creator<RoutePointNamePair>()
			{
				public RoutePointNamePair createFromParcel(Parcel in)
				{
					return new RoutePointNamePair(in);
				}

				public RoutePointNamePair[] newArray(int size)
				{
					return new RoutePointNamePair[size];
				}
			};

	public static RoutePointNamePair create(LatLng latLng, String name)
	{
		return new RoutePointNamePair(latLng, name);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, coordinate first and name second;
	 * changing one side without the other breaks unparcelling.
	 */
	public RoutePointNamePair(Parcel in)
	{
		super((LatLng) in.readParcelable(LatLng.class.getClassLoader()),
				(String) in.readSerializable());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(first, flags);
		out.writeSerializable(second);
	}
}
