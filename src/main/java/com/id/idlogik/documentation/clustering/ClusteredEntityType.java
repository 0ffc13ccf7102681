/*
 * Kinds of entity that a ClusteredEntity names through its type element.
 */
package com.id.idlogik.documentation.clustering;

public enum ClusteredEntityType {
	SCORER,
	CONTAINER,
	CARDBOX,
	USERCATALOG,
	RBAC,
	LOCK,
	OPTION,
	SERVICE,
	GROUPER,
	KRCHECK,
	MASTERDATA
}
