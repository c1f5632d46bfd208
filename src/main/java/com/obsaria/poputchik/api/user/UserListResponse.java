/*
 * Binds PListResponse to User, so that UserListResponse.class can be passed as a concrete response
 * type.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.User;

public class UserListResponse extends PListResponse<User> {

}
