/*
 * Builds the authenticated POST request that creates a user car, sending year, brand id, model
 * name and user id as JSON body fields and expecting a UserCarResponse back.
 */
package com.obsaria.poputchik.api.usercar;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateUserCarCommand extends TokenCommand2 {
    @JsonProperty("year")
    private int mYear;

    @JsonProperty("brand_id")
    private int mBrandId;

    @JsonProperty("model_name")
    private String mModelName;

    /**
     * Boxed, unlike the other fields, so a caller may pass null for the user id.
     */
    @JsonProperty("user_id")
    private Integer mUserId;

    /**
     * The no-argument constructor leaves every field at its default and does not call configure.
     */
    public CreateUserCarCommand(){}

    public CreateUserCarCommand(Context context, String token, int year,
                                int brandId, String modelName, Integer userId){
        setToken(token);
        mYear = year;
        mBrandId = brandId;
        mModelName = modelName;
        mUserId = userId;

        configure(context, "/v16/user_cars",
                RestOptions2.Method.POST, UserCarResponse.class);
    }
}
