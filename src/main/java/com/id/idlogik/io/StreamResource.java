package com.id.idlogik.io;

/**
 * A resource for byte streams.
 * A stream can either be appended or consumed.
 * Random access to the stream is not supported.
 * Each stream is identified by a unique handle.
 */
public interface StreamResource extends ClosableResource {

	/**
	 * Gets the stream resource's owner handle.
	 */
	String getHandle();

	/**
	 * Gets the total amount of bytes streamed by this transfer object.
	 */
	long getTransferredByteCount();

}
