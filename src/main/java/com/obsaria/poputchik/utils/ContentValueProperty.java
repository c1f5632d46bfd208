/*
 * Annotation kept at runtime so reflection can read its optional string, which is empty when not
 * given.
 */
package com.obsaria.poputchik.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ContentValueProperty {
    String value() default "";
}
