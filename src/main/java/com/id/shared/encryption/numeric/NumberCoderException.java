package com.id.shared.encryption.numeric;

/**
 * A number or a text that NumberCoder cannot convert.
 */
public class NumberCoderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only, no cause.
	 */
	public NumberCoderException(String message) {
		super(message);
	}
}
