package com.id.shared.app.interruption;

/**
 * Decides about the interruption of a running task; a Task only stores it.
 */
public interface InterruptionHandler {
}
