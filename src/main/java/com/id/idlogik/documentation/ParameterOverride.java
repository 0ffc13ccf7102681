/*
 * Holds documentation fields for one parameter key, plus an available flag that defaults to true;
 * unlike Parameter it has no type, defaultValue, scope or hide members and no @Inherited, and its
 * since defaults to empty instead of "1.0".
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ParameterOverride {

    String key();
    String description() default "";
    String format() default "";
    String example() default "";
    boolean required() default false;
    
    boolean available() default true;

    String since() default "";
}
