/*
 * Tokened GET to /v16/areas/find that searches areas by a text query and parses the reply as a
 * list in AreaListResponse.
 */
package com.obsaria.poputchik.api.area;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class FindAreasByNameCommand extends TokenCommand2 {
    /**
     * The search text, marked under key query; it stays null when the no-argument constructor is
     * used.
     */
    @HttpGetProperty("query")
    private String mQuery;

    public FindAreasByNameCommand() {
    }

    public FindAreasByNameCommand(Context context, String token, String query) {
        setToken(token);
        mQuery = query;
        configure(context, "/v16/areas/find", RestOptions2.Method.GET, AreaListResponse.class);
    }
}
