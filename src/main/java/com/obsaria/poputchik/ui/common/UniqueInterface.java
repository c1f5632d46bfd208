/*
 * Lets an implementing object report an integer id through getId.
 */
package com.obsaria.poputchik.ui.common;

public interface UniqueInterface {
    int getId();
}
