/*
 * Callback that receives the Direction_16 a user clicked.
 */
package com.obsaria.poputchik.api.direction;

import com.obsaria.poputchik.db.v16.Direction_16;

public interface OnDirectionClickListener {

    void onDirectionClick(Direction_16 direction);

}
