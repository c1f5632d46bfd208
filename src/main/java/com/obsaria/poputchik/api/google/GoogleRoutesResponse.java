/*
 * Jackson target for a directions reply: the status and a list of routes, where each route is a
 * list of legs carrying a distance value and a duration value. getDistanceForRoute and
 * getDurationForRoute sum those values over all legs of one route.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GoogleRoutesResponse extends PObjectResponse {

	@JsonProperty(value = "status")
	private String mStatus;

	@JsonProperty(value = "routes")
	private List<Route> mRoutes;

	public String getStatus() {
	    return mStatus;
	}

	public List<Route> getRoutes() {
	    return mRoutes;
	}
	
	/**
	 * Returns -1 when index is past the end of the list, for example index 1 with only one route.
	 * Otherwise it returns the sum over the route's legs, which is 0 for an empty leg list. The
	 * routes list and the legs list must be non-null.
	 */
	public int getDistanceForRoute(int index) {
	    if (getRoutes().size() < index + 1) {
	        return -1;
	    }
	    Route route = getRoutes().get(index);
	    int distance = 0;
	    for (Leg leg : route.getLegs()) {
	        distance += leg.getDistance().getValue();
	    }
	    return distance;
	}
	
    /**
     * Uses the same bounds rule and leg summing as getDistanceForRoute, applied to the leg
     * durations.
     */
    public int getDurationForRoute(int index) {
        if (getRoutes().size() < index + 1) {
            return -1;
        }
        Route route = getRoutes().get(index);
        int duration = 0;
        for (Leg leg : route.getLegs()) {
            duration += leg.getDuration().getValue();
        }
        return duration;
    }

	public boolean isOK() {
		return "OK".equals(mStatus);
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Route {

		@JsonProperty(value = "legs")
		private List<Leg> mLegs;

		public List<Leg> getLegs() {
			return mLegs;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	private static class Leg {
	    @JsonProperty(value = "distance")
        private Value mDistance;
	    @JsonProperty(value = "duration")
        private Value mDuration;
	    
	    public Value getDistance() {
	        return mDistance;
	    }
        public Value getDuration() {
            return mDuration;
        }
	}

    @JsonIgnoreProperties(ignoreUnknown=true)
	private static class Value {

		/**
		 * Holds the numeric part of a distance or duration object; the object's other fields are
		 * ignored.
		 */
		@JsonProperty(value = "value")
		private int mValue;

		public int getValue() {
			return mValue;
		}		
	}
}
