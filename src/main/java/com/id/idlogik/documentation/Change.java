/*
 * Records one changelog entry as a version string and its text; the type is not @Repeatable, so
 * several entries go inside a Changelog array.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Version and description of changes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Change {
    String version();
    String text();
}
