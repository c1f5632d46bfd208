/*
 * Response holding a list of Direction_16, used for both the incoming and the outgoing directions
 * of an area.
 */
package com.obsaria.poputchik.api.area;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Direction_16;

import java.util.ArrayList;

public class DirectionListResponse extends BaseResponse2 {
    public ArrayList<Direction_16> getDirections() {
        return (Payload) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * A concrete subclass, so the element type survives erasure.
     */
    static class Payload extends ArrayList<Direction_16> {
    }
}
