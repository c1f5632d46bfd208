/*
 * Builds the authenticated PUT request that updates one user car, with the id in the path and
 * year, brand id and model name as JSON body fields.
 */
package com.obsaria.poputchik.api.usercar;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateUserCarCommand extends TokenCommand2 {
    @JsonProperty("year")
    private Integer mYear;

    @JsonProperty("brand_id")
    private int mBrandId;

    @JsonProperty("model_name")
    private String mModelName;

    public UpdateUserCarCommand(){}

    public UpdateUserCarCommand(Context context, String token, int id, Integer year,
                                int brandId, String modelName){
        setToken(token);
        mYear = year;
        mBrandId = brandId;
        mModelName = modelName;

        configure(context, "/v16/user_cars/" + id,
                RestOptions2.Method.PUT, null);
    }
}
