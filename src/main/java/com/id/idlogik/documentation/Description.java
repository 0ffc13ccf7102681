/*
 * Holds free-text description for a type; with runtime retention and @Inherited, a subclass
 * without its own annotation reports the parent's text.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Description {

    String value();
}
