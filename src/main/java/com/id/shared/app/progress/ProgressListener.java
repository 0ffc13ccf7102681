package com.id.shared.app.progress;

/**
 * Receives the progress of a running task; a Task only stores it.
 */
public interface ProgressListener {
}
