/*
 * Defines the path, parameter names and response type of the nearest-nodes REST command, plus a
 * helper that maps an Android map zoom to a server level.
 */
package com.obsaria.poputchik.map;

import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.BaseRestSuperCommand;

public class RestCommandGetNearestNodes extends BaseRestSuperCommand {
    public static String PATH = "/v15/nodes/get_partial";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String LEVEL = "level";
    public static final String RANGE = "range";
    public static final Class<? extends BaseResponse> RESPONSE_TYPE = ResponseGetNearestNodes.class;

    // Clamps the Android zoom to the server's range 2..18
    public static int androidZoomToServerZoom(float zoom) {

        boolean isValidZoom = (2.0F <= zoom) && ((18.0F >= zoom));

        // The int cast truncates: 14.7 gives 14, 1.5 gives 2, 20 gives 18, and NaN fails both
        // comparisons and gives 2.
        int type = isValidZoom ? ((int)zoom) : ( 2.0F <= zoom ? 18 : 2);

        return type;
    }

}
