/*
 * Two access levels, read-only or read-write, that a ClusteredEntity declares.
 */
package com.id.idlogik.documentation.clustering;

public enum AccessMode {
	READ_ONLY,
	READ_WRITE;
}
