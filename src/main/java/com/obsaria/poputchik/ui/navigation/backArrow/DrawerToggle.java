/*
 * Contract for a toggle whose float position can be set and read.
 */
package com.obsaria.poputchik.ui.navigation.backArrow;

public interface DrawerToggle {

    void setPosition(float position);
    float getPosition();
}
