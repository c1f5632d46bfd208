/*
 * Builds a Places autocomplete GET for the typed input, optionally biased by a Location formatted
 * as lat,lng. The place types, a fixed language and the API key are added as query parameters. The
 * URL is absolute, no token is attached, and the reply is parsed into
 * GooglePlacesAutocompleteResponse.
 */
package com.obsaria.poputchik.api.google;

import android.location.Location;

import com.obsaria.poputchik.api.PRequestBase;

public class GooglePlacesAutocompleteRequest extends PRequestBase<GooglePlacesAutocompleteResponse> {

	private String mInput;
	private String mLocation;
	private String mTypes;
	private String mApiKey;
	/**
	 * Fixed at ru; the constructor offers no way to change it.
	 */
	private String mLanguage = "ru";

	public GooglePlacesAutocompleteRequest(String apiKey, String input, Location location, String types) {
		super(GooglePlacesAutocompleteResponse.class);

		mInput = input;
		mLocation = location != null ? GoogleUtils.formatDouble(location.getLatitude()) + "," + GoogleUtils.formatDouble(location.getLongitude()) : null;
		mTypes = types;
		mApiKey = apiKey;
	}

	@Override
	public String getUrl() {
		return GoogleUtils.apiBase() + "/maps/api/place/autocomplete/json" +
				makeUrlParamString(
						"input", mInput, 
						"key", mApiKey, 
						"location", mLocation, 
						"types", mTypes,
						"language", mLanguage);
	}

	@Override
	public boolean isAbsoluteUrl() {
		return true;
	}
	
	@Override
	public boolean usesToken() {
		return false;
	}

	@Override
	public HttpMethodName getHttpMethod() {
		return HttpMethodName.GET;
	}
}
