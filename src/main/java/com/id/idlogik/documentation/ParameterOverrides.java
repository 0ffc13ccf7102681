/*
 * Holds ParameterOverride entries; it lacks @Inherited, so getAnnotation on a subclass does not
 * return its superclass's overrides.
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
public @interface ParameterOverrides {

    ParameterOverride[] value() default {};
}
