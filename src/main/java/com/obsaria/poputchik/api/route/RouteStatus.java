/*
 * Maps a route status string holding a small integer to one of four states, each naming the
 * Android string resource used to show it. parse treats null or empty input as active and maps 0
 * to 3 to the four constants in declaration order. Any other integer falls back to active.
 */
package com.obsaria.poputchik.api.route;

import android.text.TextUtils;

import com.obsaria.poputchik.R;

public enum RouteStatus {
    ROUTE_ACTIVE {
        @Override
        public int getStatusStringId() {
            return R.string.route_status_active;
        }
    },
    ROUTE_DELETE {
        @Override
        public int getStatusStringId() {
            return R.string.route_status_deleted;
        }
    },
    COMPANION_DELETE {
        @Override
        public int getStatusStringId() {
            return R.string.route_status_rejected;
        }
    },
    ROUTE_EXPIRED {
        @Override
        public int getStatusStringId() {
            return R.string.route_status_closed;
        }
    };

    /**
     * Each constant overrides this to return its R.string resource id for display.
     */
    public abstract int getStatusStringId();

    public static RouteStatus parse(String intStr) {
        RouteStatus result = null;

        // TextUtils.isEmpty is true for both null and an empty string, so either yields
        // ROUTE_ACTIVE without parsing.
        if (TextUtils.isEmpty(intStr)) {
            result = ROUTE_ACTIVE;
        } else {
            // Non-numeric text such as "x" makes Integer.parseInt throw NumberFormatException,
            // which reaches the caller.
            int intVal = Integer.parseInt(intStr);
            switch (intVal) {
                case 0: {
                    result = ROUTE_ACTIVE;
                    break;
                }
                case 1: {
                    result = ROUTE_DELETE;
                    break;
                }
                // For example, "2" lands here and yields COMPANION_DELETE.
                case 2: {
                    result = COMPANION_DELETE;
                    break;
                }
                case 3: {
                    result = ROUTE_EXPIRED;
                    break;
                }
                // Unknown values such as "7" or "-1" fall back to ROUTE_ACTIVE, the same as empty
                // input.
                default:{
                    result = ROUTE_ACTIVE;
                    break;
                }
            }
        }
        return result;
    }
}
