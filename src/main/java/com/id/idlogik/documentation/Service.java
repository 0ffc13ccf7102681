/*
 * Marks a type as a documented service with an access scope and a status; when these are left out
 * they default to Scope.INTERNAL and Status.DEVELOPMENT.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for Service documentation.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Service {

    Scope scope() default Scope.INTERNAL;
    Status status() default Status.DEVELOPMENT;
}
