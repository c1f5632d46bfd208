/*
 * Parses the "payload" entry of the response into CarMake objects using BaseEntity's list helper
 * and CarMake.JSON_PARSER, with no local error handling.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.CarMake;
import com.obsaria.poputchik.server.BaseResponse;

import java.util.List;

public class ResponseCar extends BaseResponse{
	
	
	public List<CarMake> getCars(){
		return BaseEntity.getObjectListByJson(CarMake.class, getValues(), "payload", CarMake.JSON_PARSER);
	}
}
