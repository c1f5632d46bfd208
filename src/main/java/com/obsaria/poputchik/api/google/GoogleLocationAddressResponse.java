/*
 * Holds a geocoding reply: Jackson fills the status and the list of formatted addresses, while
 * getAddress parses the raw reply text again with org.json to build a short street-and-city label.
 * The detailed parsing runs only when isOK reports a status of OK. If the label comes out empty,
 * the status is not OK or parsing throws, getAddress falls back to the first result's formatted
 * address.
 */
package com.obsaria.poputchik.api.google;

import android.text.TextUtils;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleLocationAddressResponse extends PObjectResponse {

	@JsonProperty(value = "status")
	private String mStatus;

	@JsonProperty(value = "results")
	private List<Result> mResults;

	public String getStatus() {
		return mStatus;
	}

	public List<Result> getResults() {
		return mResults;
	}
	
	/**
	 * Returns the formatted address at index, or an empty string when the list has no such entry;
	 * it calls size on getResults, so the results list must have been set.
	 */
	private String getFullAddress(int index) {
		return getResults().size() > index ? getResults().get(index).getAddress() : "";
	}
	
	/**
	 * Reads only the first result's address_components and classifies each component by its first
	 * type entry, so a later component of the same type overwrites an earlier one. The label is
	 * the street part (route plus an optional number, else sublocality), followed by the most
	 * specific area name found. For example, route Tverskaya, number 7, locality Moscow and
	 * country Russia give Tverskaya 7, Moscow.
	 */
	public String getAddress() {
	    String address = null;
	    // Any exception inside, such as a missing results array or an empty results list, is
	    // swallowed and leaves address null, so the fallback below applies.
	    try {
	        String streetNumber = "", route = "", sublocality = "", locality = "", country = "", administrative_area_level_1 = "", administrative_area_level_2 = "", administrative_area_level_3 = "";
		    StringBuilder builder;
	        
	        JSONObject jsonResponse = new JSONObject(getRawResponse());
	        if (isOK()) {
	            JSONArray jsonResults = jsonResponse.getJSONArray("results");
	            JSONArray jsonAddressComponents = jsonResults.getJSONObject(0).getJSONArray("address_components");
	            builder = new StringBuilder();
	            for (int i = 0; i < jsonAddressComponents.length(); i++) {
	                JSONObject jsonComponent = jsonAddressComponents.getJSONObject(i);
	                String componentShortName = jsonComponent.getString("short_name");
	                componentShortName = (componentShortName == null ? "" : componentShortName);
                    String componentLongName = jsonComponent.getString("long_name");
                    componentLongName = (componentLongName == null ? "" : componentLongName);
	                JSONArray jsonTypes = jsonComponent.getJSONArray("types");
	                String addressType = jsonTypes.getString(0);
	                // short_name is kept for the street number, route and administrative areas,
	                // and long_name for sublocality, locality and country.
	                if (addressType.equalsIgnoreCase("street_number")) {
	                    streetNumber = componentShortName;
	                } else if (addressType.equalsIgnoreCase("route")) {
	                    route = componentShortName;
	                } else if (addressType.equalsIgnoreCase("sublocality")) {
	                    sublocality = componentLongName;
	                } else if (addressType.equalsIgnoreCase("locality")) {
	                    locality = componentLongName;
	                } else if (addressType.equalsIgnoreCase("administrative_area_level_3")) {
	                    administrative_area_level_3 = componentShortName;
	                } else if (addressType.equalsIgnoreCase("administrative_area_level_2")) {
	                    administrative_area_level_2 = componentShortName;
	                } else if (addressType.equalsIgnoreCase("administrative_area_level_1")) {
	                    administrative_area_level_1 = componentShortName;
	                } else if (addressType.equalsIgnoreCase("country")) {
	                    country = componentLongName;
	                }
	            }
	            if (route != "") {
	                builder.append(route);
	                if (streetNumber.length() > 0) {
	                    builder.append(' ');
	                    builder.append(streetNumber);
	                }
	            } else if (sublocality != "") {
	                builder.append(sublocality);
	            }
	            // The separator is written only when a street part exists and a country was found.
	            if (builder.length() > 0 && country.length() > 0) {
	                builder.append(", ");
	            }
	            // Picks the most specific area available; country is appended only when locality
	            // and all three administrative levels are empty.
	            if (locality.length() > 0) {
	                builder.append(locality);
	            } else if (administrative_area_level_3.length() > 0) {
	                builder.append(administrative_area_level_3);
	            } else if (administrative_area_level_2.length() > 0) {
	                builder.append(administrative_area_level_2);
                } else if (administrative_area_level_1.length() > 0) {
                    builder.append(administrative_area_level_1);
                } else {
                    builder.append(country);
	            }
	            address = builder.toString();
	        }
	    } catch (Exception e) {
	    }
	    // Covers a non-OK status, a swallowed exception and an empty built label alike: each falls
	    // back to the first formatted_address, or to an empty string when there are no results.
	    if (TextUtils.isEmpty(address)) {
	        address = getFullAddress(0);
	    }
	    return address;
	}

	public boolean isOK() {
		// The constant comes first in the comparison, so a null status gives false instead of
		// throwing.
		return ("OK").equals(mStatus);
	}

	/**
	 * Only formatted_address is mapped; every other field of a result is ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Result {

		@JsonProperty(value = "formatted_address")
		private String mAddress;

		public String getAddress() {
		    return mAddress;
		}
	}
}
