/*
 * Wraps the reply to FindDirectionByPointsCommand. The payload holds a matched direction with its
 * from and to areas, plus a nearest direction with its own pair of areas. Every getter casts
 * getPayload() to the nested Payload, the class that getPayloadType reports, and reads one field
 * from it. A null payload makes any getter throw NullPointerException.
 */
package com.obsaria.poputchik.api.direction;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Area_16;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DirectionByPointsResponse extends BaseResponse2 {

    public Direction_16 getDirection() {
        Payload payload = (Payload) getPayload();
        return payload.mDirection;
    }

    public Area_16 getToArea() {
        Payload payload = (Payload) getPayload();
        return payload.mToArea;
    }

    public Area_16 getFromArea() {
        Payload payload = (Payload) getPayload();
        return payload.mFromArea;
    }

    public Direction_16 getNearestDirection() {
        Payload payload = (Payload) getPayload();
        return payload.mNearestDirection;
    }

    public Area_16 getNearestToArea() {
        Payload payload = (Payload) getPayload();
        return payload.mNearestToArea;
    }

    public Area_16 getNearestFromArea() {
        Payload payload = (Payload) getPayload();
        return payload.mNearestFromArea;
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * Jackson skips unknown JSON keys here instead of failing the read, and a key that is absent
     * leaves its field null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Payload {

        @JsonProperty("from_area")
        Area_16 mFromArea;
        @JsonProperty("to_area")
        Area_16 mToArea;
        @JsonProperty("direction")
        Direction_16 mDirection;
        @JsonProperty("nearest_from_area")
        Area_16 mNearestFromArea;
        @JsonProperty("nearest_to_area")
        Area_16 mNearestToArea;
        /**
         * The JSON key for this field is just "nearest", unlike the "nearest_" prefix on the two
         * area keys.
         */
        @JsonProperty("nearest")
        Direction_16 mNearestDirection;
    }
}
