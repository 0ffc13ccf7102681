package com.id.idlogik.documentation;

/**
 * Desired access level.
 */
public enum Scope {
    /**
     * Ordered from widest access to narrowest.
     */
    PUBLIC, RESTRICTED, INTERNAL;
}
