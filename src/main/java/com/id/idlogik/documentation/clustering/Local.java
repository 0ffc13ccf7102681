/*
 * Marker annotation with no elements, kept at runtime on types and inherited, so reflection on a
 * subclass also finds it.
 */
package com.id.idlogik.documentation.clustering;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
public @interface Local {
}
