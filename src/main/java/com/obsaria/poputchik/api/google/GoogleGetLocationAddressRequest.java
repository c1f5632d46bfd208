/*
 * Builds a reverse-geocoding GET to the Google geocode endpoint for one Location, passing its
 * latitude and longitude, the language and the API key as query parameters. The URL is absolute,
 * no token is attached, and the reply is parsed into GoogleLocationAddressResponse.
 */
package com.obsaria.poputchik.api.google;

import android.location.Location;

import com.obsaria.poputchik.api.PRequestBase;

public class GoogleGetLocationAddressRequest extends PRequestBase<GoogleLocationAddressResponse> {

	private Location mLocation;
	private String mApiKey;
	private String mLanguage;

	public GoogleGetLocationAddressRequest(String apiKey, Location location, String language) {
		super(GoogleLocationAddressResponse.class);

		mApiKey = apiKey;
		mLanguage = language;
		mLocation = location;
	}

	@Override
	public String getUrl() {
		// latlng is built as lat,lng through GoogleUtils.formatDouble, which uses a dot separator,
		// so 55.75 and 37.62 give 55.75,37.62; a null location passes null instead.
		return GoogleUtils.apiBase() + "/maps/api/geocode/json"
				+ makeUrlParamString(
						"latlng", mLocation != null ? 
								GoogleUtils.formatDouble(mLocation.getLatitude()) + "," + GoogleUtils.formatDouble(mLocation.getLongitude())
								: null,
						"sensor", true, "language", mLanguage, "key", mApiKey);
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
