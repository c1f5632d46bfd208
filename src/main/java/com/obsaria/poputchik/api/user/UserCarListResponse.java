/*
 * Reads a reply whose payload is a list of UserCar_16. The named subclass Payload gives
 * getPayloadType a concrete list class, because a generic class literal cannot be written.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.UserCar_16;

import java.util.ArrayList;

public class UserCarListResponse extends BaseResponse2 {

	public ArrayList<UserCar_16> getUserCars() {
		return (Payload) getPayload();
	}


	@Override
	public Class getPayloadType() {
		return Payload.class;
	}


	static class Payload extends ArrayList<UserCar_16> {
	}


}
