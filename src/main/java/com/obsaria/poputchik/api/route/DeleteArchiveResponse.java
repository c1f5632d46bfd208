/*
 * Reads the payload of a delete-history call as a boolean.
 */
package com.obsaria.poputchik.api.route;

import com.obsaria.poputchik.api.BaseResponse2;

public class DeleteArchiveResponse extends BaseResponse2 {

    public boolean getResult() {
        // Unboxing the Boolean throws NullPointerException if the payload is null.
        return (Boolean) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Boolean.class;
    }
}
