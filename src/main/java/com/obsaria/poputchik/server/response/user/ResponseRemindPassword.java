/*
 * Carries only the base envelope fields; its payload type is left raw.
 */
package com.obsaria.poputchik.server.response.user;

import com.obsaria.poputchik.server.response.BaseResponse;

public class ResponseRemindPassword extends BaseResponse {
}
