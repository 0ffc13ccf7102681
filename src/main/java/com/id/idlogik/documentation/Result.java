/*
 * Describes one element of a response by id, parentId, name, type, format and nested attributes;
 * every member has a default, so @Result with no values compiles.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Result.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Result {

    String id() default "";
    String parentId() default "";
    String name() default "";
    String description() default "";
    Class type() default String.class;
    String example() default "";
    String format() default "";
    Attribute[] attributes() default {};
    // occurrence in result
    int min() default 0;
    int max() default -1;

    // void.class serves as the default because an annotation member cannot default to null.
    Class inheritFrom() default void.class;
}
