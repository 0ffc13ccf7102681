/*
 * Describes one named attribute of a result element, with a type and optional example and format,
 * and is kept at runtime for reflection; Result.attributes nests it.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Attribute {

    String name();
    String description();
    Class type() default String.class;

    String example() default "";
    String format() default "";
}
