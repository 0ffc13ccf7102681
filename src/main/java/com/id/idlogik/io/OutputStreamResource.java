package com.id.idlogik.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class to write (re-write) data for a synchronous stream.
 */
public abstract class OutputStreamResource extends AbstractStreamResource {
	
	/**
	 * Default ctor.
	 */
	protected OutputStreamResource() {
		// Each instance gets a new handle from AbstractStreamResource.
		super();
	}

	/**
	 * Appends a block of data to the stream.
	 */
	public abstract void write(final ByteBlock byteBlock);
	
	/**
	 * Gets an input stream to consume the contents being written.
	 * The returned stream must be closed after consumption.
	 */
	public abstract InputStream getInputStreamToConsume() throws IOException;
	
}
