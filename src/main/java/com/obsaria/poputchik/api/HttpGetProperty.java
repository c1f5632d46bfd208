/*
 * Runtime marker for command fields sent as GET or DELETE query parameters; value() is the
 * parameter name that getParams reads.
 */
package com.obsaria.poputchik.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface HttpGetProperty {
    String value() default "";
}
