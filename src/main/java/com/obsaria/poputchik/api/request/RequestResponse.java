/*
 * Exposes the payload of a request call as one Request_16.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Request_16;

public class RequestResponse extends BaseResponse2 {
    public Request_16 getRequest() {
        // The cast relies on getPayloadType returning Request_16.class.
        return ((Request_16) getPayload());
    }

    @Override
    public Class getPayloadType() {
        return Request_16.class;
    }
}
