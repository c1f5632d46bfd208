/*
 * Builds the authenticated GET request for one user car by id, reading the reply as a
 * UserCarResponse; unlike the delete command, it sets no id tag.
 */
package com.obsaria.poputchik.api.usercar;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetUserCarCommand extends TokenCommand2 {
    public GetUserCarCommand(){}

    public GetUserCarCommand(Context context, String token, int id){
        setToken(token);
        configure(context, "/v16/user_cars/" + id,
                RestOptions2.Method.GET, UserCarResponse.class);
    }
}
