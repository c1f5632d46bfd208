/*
 * List response type whose items deserialize as Request objects.
 */
package com.obsaria.poputchik.api.request;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Request;

public class RequestListResponse extends PListResponse<Request> {

}
