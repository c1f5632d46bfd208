/*
 * Request for the city list: a GET to /v16/areas/city_list without a token, whose reply is parsed
 * as CitiesListResponse.
 */
package com.obsaria.poputchik.api.about;

import android.content.Context;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.RestOptions2;

public class GetCitiesListCommand extends BaseRestSuperCommand2 {
    public GetCitiesListCommand() {
    }

    public GetCitiesListCommand(Context context) {
        configure(context, "/v16/areas/city_list", RestOptions2.Method.GET, CitiesListResponse.class);
    }
}
