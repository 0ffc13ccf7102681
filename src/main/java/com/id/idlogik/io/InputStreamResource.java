package com.id.idlogik.io;

/**
 * Base class to read data from a synchronous stream.
 */
public abstract class InputStreamResource extends AbstractStreamResource {

	/**
	 * Default ctor.
	 */
	protected InputStreamResource() {
		// Each instance gets a new handle from AbstractStreamResource.
		super();
	}

	/**
	 * Reads a block of data from the stream.
	 */
	public abstract ByteBlock read(int byteCount);

	/**
	 * Checks whether the stream has been fully consumed.
	 */
	public abstract boolean isAtEnd();

}
