/*
 * Reads a reply whose payload is a list of Request_16. The named subclass Payload gives
 * getPayloadType a concrete list class, because ArrayList<Request_16>.class cannot be written in
 * Java.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Request_16;

import java.util.ArrayList;

public class RequestListResponse extends BaseResponse2 {

	public ArrayList<Request_16> getRequests() {
		return (Payload) getPayload();
	}


	@Override
	public Class getPayloadType() {
		return Payload.class;
	}


	static class Payload extends ArrayList<Request_16> {
	}


}
