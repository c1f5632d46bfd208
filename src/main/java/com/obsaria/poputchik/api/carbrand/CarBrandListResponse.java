/*
 * List response typed to CarBrand entries, returned by the car brand list request.
 */
package com.obsaria.poputchik.api.carbrand;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.CarBrand;

public class CarBrandListResponse extends PListResponse<CarBrand> {
}
