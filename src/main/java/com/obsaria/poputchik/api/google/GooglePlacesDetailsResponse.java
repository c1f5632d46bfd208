/*
 * Jackson target for a Places details reply that maps result.name and result.geometry, with its
 * location and viewport corners, into private nested classes. The getters turn these into Maps
 * LatLng and LatLngBounds values for the caller by reaching through the nested objects directly.
 */
package com.obsaria.poputchik.api.google;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GooglePlacesDetailsResponse extends PObjectResponse {

    @JsonProperty(value = "result")
    Result mResult;
    
    /**
     * Any exception while reading, such as a missing result, gives null instead of propagating.
     */
    public String getName() {
        try {
            return mResult.mName;
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Unlike getName, this does not catch anything, so result, geometry and location must all be
     * present.
     */
    public LatLng getLocation() {
        return new LatLng(mResult.mGeometry.mLocation.mLatitude, mResult.mGeometry.mLocation.mLongitude);
    }
    
    /**
     * Returns null when the reply has no viewport; otherwise the bounds span exactly its northeast
     * and southwest corners, and both corners must then be present.
     */
    public LatLngBounds getBounds() {
        if (mResult.mGeometry.mViewport != null) {
            return new LatLngBounds.Builder()
                    .include(new LatLng(mResult.mGeometry.mViewport.mNortheast.mLatitude, mResult.mGeometry.mViewport.mNortheast.mLongitude))
                    .include(new LatLng(mResult.mGeometry.mViewport.mSouthwest.mLatitude, mResult.mGeometry.mViewport.mSouthwest.mLongitude))
                    .build();
        }
        return null;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Result {
        
        @JsonProperty(value = "geometry")
        Geometry mGeometry;

        @JsonProperty(value = "name")
        String mName;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Geometry {
        
        @JsonProperty(value = "location")
        GeoLocation mLocation;

        @JsonProperty(value = "viewport")
        Viewport mViewport;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Viewport {

        @JsonProperty(value = "northeast")
        GeoLocation mNortheast;

        @JsonProperty(value = "southwest")
        GeoLocation mSouthwest;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GeoLocation {
        @JsonProperty(value = "lat")
        double mLatitude;

        @JsonProperty(value = "lng")
        double mLongitude;
    }
}
