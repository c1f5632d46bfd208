/*
 * Fetches recent routes with a GET that carries the token, paged by start_id, page and per.
 */
package com.obsaria.poputchik.api.route;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRecentRoutesCommand extends TokenCommand2 {

    /**
     * Uses boxed Integer fields, so each one may be null; the constructor passes a null argument
     * through unchanged.
     */
    @HttpGetProperty("start_id")
    private Integer mStartId;
    @HttpGetProperty("page")
    private Integer mPage;
    @HttpGetProperty("per")
    private Integer mRoutesPerPage;

    public GetRecentRoutesCommand() {
    }

    /**
     * The three values are stored before configure runs, and the answer is read as a
     * RoutesResponse list.
     */
    public GetRecentRoutesCommand(Context context, String token, Integer start_id, Integer page, Integer per) {
        setToken(token);
        mStartId = start_id;
        mPage = page;
        mRoutesPerPage = per;
        configure(context, "/v16/routes/recent", RestOptions2.Method.GET, RoutesResponse.class);
    }
}
