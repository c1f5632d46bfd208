/*
 * Reply type for route deletion that adds nothing to BaseResponse.
 */
package com.obsaria.poputchik.route;

import com.obsaria.poputchik.server.BaseResponse;

public class ResponseRouteDelete extends BaseResponse {

}
