/*
 * Reads a reply whose payload is one Like_16; getLike casts to the class that getPayloadType
 * names.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.Like_16;

public class LikeResponse extends BaseResponse2 {
	public Like_16 getLike() {
		return (Like_16) getPayload();
	}


	@Override
	public Class getPayloadType() {
		return Like_16.class;
	}
}
