/*
 * Documents one error a service may report, as a numeric code, a description and a runtime flag
 * that defaults to false; it shares its simple name with java.lang.Error, so inside this package
 * the throwable must be written fully qualified.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Error that a service can report.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Error {

    int code();

    String description();

    boolean runtime() default false;
}
