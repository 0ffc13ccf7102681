/*
 * Callback that receives a labelled duration in milliseconds, which Task forwards to when one is
 * set.
 */
package com.id.idlogik.app;

public interface PerformanceLogger {
    void logPerformance(String label, long durationMillis);

}
