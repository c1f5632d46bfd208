/*
 * Jackson target for a Places autocomplete reply: the status string and a list of predictions.
 * Each prediction keeps only its description and place_id, and all other JSON fields are ignored.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GooglePlacesAutocompleteResponse extends PObjectResponse {

	@JsonProperty(value = "status")
	private String mStatus;
	
	@JsonProperty(value = "predictions")
	private List<Prediction> mPredictions;

	public String getStatus() {
		return mStatus;
	}

	public List<Prediction> getPredictions() {
		return mPredictions;
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Prediction {

		@JsonProperty(value = "description")
		private String mDescription;

		/**
		 * This id is the value that GooglePlacesDetailsRequest takes to fetch the name, location
		 * and viewport of the chosen prediction.
		 */
		@JsonProperty(value = "place_id")
		private String mPlaceId;
		
		public String getDescription() {
			return mDescription;
		}
		
		public void setDescription(String description) {
			mDescription = description;
		}
		
		public String getPlaceId() {
			return mPlaceId;
		}
		
		public void setPlaceId(String placeId) {
			mPlaceId = placeId;
		}
	}
}
