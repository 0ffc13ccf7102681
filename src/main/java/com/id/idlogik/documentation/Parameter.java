/*
 * Documents one service parameter; only key is required, and the other members default to empty
 * text, String.class, since "1.0", Scope.PUBLIC, required false and hide false.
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
public @interface Parameter {

    String key();
    String description() default "";
    String format() default "";
    String example() default "";
    boolean required() default false;

    Class type() default String.class;
    String since() default "1.0";
    String defaultValue() default "";
    Scope scope() default Scope.PUBLIC;
    boolean hide() default false;
}
