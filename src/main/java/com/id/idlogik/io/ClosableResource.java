package com.id.idlogik.io;

/**
 * Objects require opening/closing calls to function properly.
 */
public interface ClosableResource {
	/**
	 * Closes the transfer operation. 
	 */
	void close();
}
