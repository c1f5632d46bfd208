/*
 * Callbacks a hitcher row uses to report profile, call and message actions.
 */
package com.obsaria.poputchik.hitchers;

import com.obsaria.poputchik.db.User;

public interface HitcherListener {
    void showHitcherProfile(User hitcher);
    void callHitcher(User hitcher);
    void sendMessageToHitcher(User hitcher);
}
