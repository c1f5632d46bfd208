/*
 * Marker interface for route card types that declares no methods.
 */
package com.obsaria.poputchik.route.card;

public interface IRouteCard {
}
