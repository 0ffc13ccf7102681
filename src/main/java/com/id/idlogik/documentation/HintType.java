package com.id.idlogik.documentation;

/**
 * Type of hint.
 */
public enum HintType {
    /**
     * Tells whether the hint value is plain text or a link.
     */
    TEXT, LINK;
}
