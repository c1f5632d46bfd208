/*
 * Fetches the whole car brand list with a GET that takes no parameters, and types the reply as a
 * CarBrandListResponse.
 */
package com.obsaria.poputchik.api.carbrand;

import com.obsaria.poputchik.api.PRequestBase;

public class GetCarBrandListRequest extends PRequestBase<CarBrandListResponse> {

    public GetCarBrandListRequest() {
        super(CarBrandListResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/car_brands";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }
}
