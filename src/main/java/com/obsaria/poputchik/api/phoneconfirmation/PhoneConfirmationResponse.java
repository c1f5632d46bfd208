package com.obsaria.poputchik.api.phoneconfirmation;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.PhoneConfirmation_16;

/**
 * Exposes the payload as a single PhoneConfirmation_16.
 */
public class PhoneConfirmationResponse extends BaseResponse2 {
    public PhoneConfirmation_16 getPhoneConfirmation() {
        // The cast matches the class that getPayloadType reports.
        return ((PhoneConfirmation_16) getPayload());
    }

    @Override
    public Class getPayloadType() {
        return PhoneConfirmation_16.class;
    }
}
