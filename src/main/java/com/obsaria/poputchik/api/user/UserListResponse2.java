package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.User_16;

import java.util.ArrayList;

/**
 * The v16 reply of GetInvitedUsersCommand and GetCompanionsCommand: the users.
 */
public class UserListResponse2 extends BaseResponse2 {

    public ArrayList<User_16> getUsers() {
        return (Payload) getPayload();
    }

    @Override
    public Class getPayloadType() {
        return Payload.class;
    }

    /**
     * The named subclass keeps User_16 as the element type at runtime.
     */
    static class Payload extends ArrayList<User_16> {
    }
}
