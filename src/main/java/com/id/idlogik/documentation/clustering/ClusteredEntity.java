/*
 * Names one entity by its type and access mode; Clustered nests it in entities, and its type
 * target also lets it annotate a class directly.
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
public @interface ClusteredEntity {
	ClusteredEntityType type();
	// When omitted the entity is read-only.
	AccessMode accessMode() default AccessMode.READ_ONLY;
}
