/*
 * Four ranks a task can carry, from CRITICAL to LOW; Task defaults to NORMAL.
 */
package com.id.idlogik.app;

public enum TaskPriority {

	CRITICAL, HIGH, NORMAL, LOW;
}
