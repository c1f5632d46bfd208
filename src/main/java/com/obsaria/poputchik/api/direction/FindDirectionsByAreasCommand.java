/*
 * Builds an authenticated GET to /v16/directions/find_by_areas that asks for directions between
 * two area ids, filtered by the driver and footer flags, and expects a DirectionListResponse. The
 * token, ids and flags are all set before configure is called.
 */
package com.obsaria.poputchik.api.direction;

import android.content.Context;

import com.obsaria.poputchik.api.HttpGetProperty;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.area.DirectionListResponse;

public class FindDirectionsByAreasCommand extends TokenCommand2 {

    /**
     * This id and the next are boxed Integers, unlike the int ids in the other commands, so they
     * can hold null.
     */
    @HttpGetProperty("from_area_id")
    private Integer mSourceAreaId;

    @HttpGetProperty("to_area_id")
    private Integer mDestinationAreaId;

    @HttpGetProperty("is_driver")
    private boolean isDriver;

    @HttpGetProperty("is_footer")
    private boolean isFooter;

    public FindDirectionsByAreasCommand() {
    }

    public FindDirectionsByAreasCommand(Context context, String token, Integer sourceAreaId, Integer destinationAreaId, boolean isDriver, boolean isFooter) {
        setToken(token);
        this.mSourceAreaId = sourceAreaId;
        this.mDestinationAreaId = destinationAreaId;
        this.isDriver = isDriver;
        this.isFooter = isFooter;
        configure(context, "/v16/directions/find_by_areas", RestOptions2.Method.GET, DirectionListResponse.class);
    }
}
