package com.id.idlogik.io;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A resource for stream operations.
 * It keeps and generates the handles for the object.
 */
public abstract class AbstractStreamResource implements StreamResource {
	// Generierung des Owner-Handles
	private static AtomicLong idGenerator = new AtomicLong();
	
	private String handle;
	
	/**
	 * Handles are "stream_" plus a counter shared by all instances, e.g. "stream_1", "stream_2",
	 * unique within this JVM run.
	 */
	AbstractStreamResource() {
		StringBuilder sb = new StringBuilder();
		sb.append("stream_");
		sb.append(idGenerator.incrementAndGet());
		this.handle = sb.toString();
	}

	@Override
	public String getHandle() {
		return handle;
	}
}
