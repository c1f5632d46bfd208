/*
 * Typed reply for user car requests: getPayloadType names UserCar_16 as the payload class, and
 * getUserCar casts the parsed payload back to that type.
 */
package com.obsaria.poputchik.api.usercar;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.UserCar_16;

public class UserCarResponse extends BaseResponse2 {
    public UserCar_16 getUserCar(){
        return (UserCar_16) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return UserCar_16.class;
    }
}
