/*
 * Typed reply whose payload is a single Direction_16, which getDirection returns by casting
 * getPayload() to the class getPayloadType reports.
 */
package com.obsaria.poputchik.api.direction;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Direction_16;

public class DirectionResponse extends BaseResponse2 {

    public Direction_16 getDirection() {
        return (Direction_16) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Direction_16.class;
    }
}
