/*
 * Response whose payload is a list of city name strings, read back through getCitiesList.
 */
package com.obsaria.poputchik.api.about;

import com.obsaria.poputchik.api.BaseResponse2;

import java.util.ArrayList;

public class CitiesListResponse extends BaseResponse2 {
    public ArrayList<String> getCitiesList() {
        return (Payload)getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * A named subclass keeps String as the element type at runtime, which an erased
     * ArrayList<String> class could not.
     */
    static class Payload extends ArrayList<String> {
    }
}
