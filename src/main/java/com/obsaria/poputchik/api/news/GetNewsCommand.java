/*
 * Builds a GET request to the feeds path that carries the token, a start and end date as longs,
 * and a limint count. It names NewsResponse as the response type.
 */
package com.obsaria.poputchik.api.news;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetNewsCommand extends TokenCommand2 {

    @JsonProperty ("start_date")
    @HttpGetProperty ("start_date")
    private long mStartDate;
    @JsonProperty ("end_date")
    @HttpGetProperty ("end_date")
    private long mEndDate;
    @JsonProperty ("limint")
    @HttpGetProperty ("limint")
    private int mLimint;

    public void setStartDate(long date)
    {
        mStartDate = date;
    }

    public void setEndDate(long date)
    {
        mEndDate = date;
    }

    public void setLimint(int limint)
    {
        mLimint = limint;
    }

    /**
     * All three values are set through the setters before configure runs.
     */
    public GetNewsCommand(Context context, String token, long startDate,long endDate, int limint) {
        setToken(token);
        setStartDate(startDate);
        setEndDate(endDate);
        setLimint(limint);
        configure(context, "/v16//feeds/", RestOptions2.Method.GET, NewsResponse.class);
    }
}
