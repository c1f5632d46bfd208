package com.obsaria.poputchik.api.carbrand;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.CarBrand_16;

import java.util.ArrayList;

/**
 * The v16 reply of GetCarBrandListCommand: the car brands.
 */
public class CarBrandListResponse2 extends BaseResponse2 {

    public ArrayList<CarBrand_16> getCarBrands() {
        return (Payload) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * The named subclass keeps CarBrand_16 as the element type at runtime.
     */
    static class Payload extends ArrayList<CarBrand_16> {
    }
}
