/*
 * Builds a driving-directions GET to the Google directions endpoint between two Locations. The
 * constructor turns each Location once into a lat,lng string, and getUrl joins them with the
 * sensor, mode and key parameters into an absolute URL that is sent without a token. The reply is
 * parsed into GoogleRoutesResponse.
 */
package com.obsaria.poputchik.api.google;

import android.location.Location;

import com.obsaria.poputchik.api.PRequestBase;

public class GoogleGetRoutesRequest extends PRequestBase<GoogleRoutesResponse> {

	private String mOrigin;
	private String mDestination;
	private String mApiKey;

	public GoogleGetRoutesRequest(String apiKey, Location origin, Location dest) {
		super(GoogleRoutesResponse.class);

		mApiKey = apiKey;
		// A null origin or destination is stored as null rather than formatted, and that null is
		// what getUrl then passes on.
		mOrigin = origin != null ? GoogleUtils.formatDouble(origin.getLatitude()) + "," + GoogleUtils.formatDouble(origin.getLongitude()) : null;
		mDestination = dest != null ? GoogleUtils.formatDouble(dest.getLatitude()) + "," + GoogleUtils.formatDouble(dest.getLongitude()) : null;
	}

	@Override
	public String getUrl() {
		return GoogleUtils.apiBase() + "/maps/api/directions/json" + 
				makeUrlParamString(
						"origin", mOrigin, 
						"destination", mDestination, 
						"sensor", true, 
						"mode", "driving", 
						"key", mApiKey
					);
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}

	@Override
	public boolean isAbsoluteUrl() {
		return true;
	}
	
	@Override
	public boolean usesToken() {
		return false;
	}
}
