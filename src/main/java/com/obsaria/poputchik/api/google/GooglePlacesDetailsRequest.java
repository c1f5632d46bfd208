/*
 * Builds a Places details GET for one place id, with the API key and a fixed ru language as query
 * parameters. The URL is absolute, no token is attached, and the reply is parsed into
 * GooglePlacesDetailsResponse.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.PRequestBase;

public class GooglePlacesDetailsRequest extends PRequestBase<GooglePlacesDetailsResponse> {

	private String mPlaceId;
	private String mApiKey;
	private String mLanguage = "ru";

	public GooglePlacesDetailsRequest(String apiKey, String placeId) {
		super(GooglePlacesDetailsResponse.class);

		mApiKey = apiKey;
		mPlaceId = placeId;
	}

	@Override
	public String getUrl() {
		return GoogleUtils.apiBase() + "/maps/api/place/details/json" + 
				makeUrlParamString("key", mApiKey, "placeid", mPlaceId, "language", mLanguage);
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
