/*
 * Response whose payload is a list of Area_16 records, the reply type of the area search by name.
 */
package com.obsaria.poputchik.api.area;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Area_16;

import java.util.ArrayList;

public class AreaListResponse extends BaseResponse2 {
    public ArrayList<Area_16> getAreas() {
        return (Payload) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * A named subclass keeps Area_16 as the element type at runtime despite erasure.
     */
    static class Payload extends ArrayList<Area_16> {
    }
}
