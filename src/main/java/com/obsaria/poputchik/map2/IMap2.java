package com.obsaria.poputchik.map2;

/**
 * Marks the map screens of this package; it is the controller type of the autocomplete adapters.
 */
public interface IMap2 {
}
