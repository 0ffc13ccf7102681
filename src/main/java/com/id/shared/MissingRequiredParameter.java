package com.id.shared;

/**
 * A required command line argument or setting is missing.
 */
public class MissingRequiredParameter extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * FileProcessor.run prints the message as it is, before the usage text.
	 */
	public MissingRequiredParameter(String message) {
		super(message);
	}
}
