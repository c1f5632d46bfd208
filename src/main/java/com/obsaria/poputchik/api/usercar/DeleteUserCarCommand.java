/*
 * Builds the authenticated DELETE request for one user car, with the id both in the path and set
 * as the command's id tag.
 */
package com.obsaria.poputchik.api.usercar;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteUserCarCommand extends TokenCommand2 {
    public DeleteUserCarCommand(){}

    public DeleteUserCarCommand(Context context, String token, int id){
        setToken(token);
        setIdTag(id);
        configure(context, "/v16/user_cars/" + id,
                RestOptions2.Method.DELETE, null);
    }
}
