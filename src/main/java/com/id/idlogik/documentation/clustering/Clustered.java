/*
 * Runtime annotation on types that lists the clustered entities a class uses, with flags for
 * sticky sessions and repeat on timeout; subclasses inherit it.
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
public @interface Clustered {
	ClusteredEntity[] entities();
	boolean stickySession() default false;
	// When omitted this is true, so repeating on timeout is on unless turned off.
	boolean repeatOnTimeout() default true;
}
