package com.obsaria.poputchik.reg;

import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.server.BaseResponse;

import org.codehaus.jackson.map.ObjectMapper;

public class ResponseReg extends BaseResponse {

    /**
     * The user in payload.user, or null when it is missing or can't be read.
     */
    public User getUser() {
        User user = null;
        try {
            user = new ObjectMapper().readValue(getValues().getJSONObject(PAYLOAD).getJSONObject(USER).toString(), User.class);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return user;
    }

    /**
     * payload.token, or null when it is missing.
     */
    public String getToken() {
        String token = null;
        try {
            token = getValues().getJSONObject(PAYLOAD).getString(TOKEN);
        } catch (Exception e) {
            debug.log(e.toString());
        }
        return token;
    }
}
