/*
 * Response holding one Area_16, shared by the lookup by id and the lookup by location.
 */
package com.obsaria.poputchik.api.area;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Area_16;

public class AreaResponse extends BaseResponse2 {
    public Area_16 getArea() {
        return (Area_16) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Area_16.class;
    }
}
