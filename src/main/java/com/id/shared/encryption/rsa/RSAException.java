package com.id.shared.encryption.rsa;

/**
 * A text that cannot be encrypted or decrypted with the key.
 */
public class RSAException extends Exception {

	/**
	 * Serialization version of this exception type.
	 */
	private static final long serialVersionUID = 1L;

	public RSAException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so the underlying failure stays in the stack trace.
	 */
	public RSAException(String message, Throwable cause) {
		super(message, cause);
	}
}
