/*
 * Holds ParameterSet entries, defaults to an empty array, and is inherited by subclasses that
 * declare no sets of their own.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter sets for documentation use.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ParameterSets {

    ParameterSet[] value() default {};
}
