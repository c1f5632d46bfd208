/*
 * getNodes takes the payload object and builds Node_v15 objects from its nodes entry through
 * Node_v15.JSON_PARSER.
 */
package com.obsaria.poputchik.map;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.server.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class ResponseGetNearestNodes extends BaseResponse {
    public static final String NODES = "nodes";

    public List<Node_v15> getNodes() {
        JSONObject values = null;
        // If payload is missing, the error is logged and a null object is passed on.
        try {
            values = getValues().getJSONObject("payload");
        } catch (Exception e) {
            debug.log(e.toString());
        }

        return BaseEntity.getObjectListByJson(Node_v15.class,
                values, NODES, Node_v15.JSON_PARSER);
    }
}
