package com.id.idlogik.documentation;

/**
 * Status of service.
 */
public enum Status {
    /**
     * Lifecycle state shown in the documentation.
     */
    RELEASED, DEVELOPMENT, EXPERIMENTAL, UNAVAILABLE;
}
