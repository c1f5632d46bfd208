/*
 * Request for all car brands: a GET to /v16/car_brands without a token, whose reply is parsed as
 * CarBrandListResponse2.
 */
package com.obsaria.poputchik.api.carbrand;

import android.content.Context;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.RestOptions2;

public class GetCarBrandListCommand extends BaseRestSuperCommand2 {
    public GetCarBrandListCommand() {
    }

    public GetCarBrandListCommand(Context context) {
        configure(context, "/v16/car_brands", RestOptions2.Method.GET, CarBrandListResponse2.class);
    }
}
