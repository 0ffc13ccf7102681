/*
 * Documents one hint; only value is required, key and defaultName default to empty strings, type
 * defaults to HintType.TEXT, and several hints go inside Hints.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Hint.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Hint {

    String key() default "";

    String defaultName() default "";

    HintType type() default HintType.TEXT;

    String value();
}
