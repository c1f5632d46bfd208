package com.obsaria.poputchik.utils;

/**
 * Empty class with no fields or methods.
 */
public class AvatarHelper {
}
