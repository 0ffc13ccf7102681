/*
 * Turns a key string of the form "exponent:modulus" into two BigIntegers. It splits at the first
 * colon and decodes each half with a base-62 NumberCoder. A null string or one without a colon,
 * and any half the coder rejects, all end in a ParseException.
 */
package com.id.shared.encryption.rsa;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * An RSA key written as "exponent:modulus", both in base 62.
 */
public class RSAKey {

	static final int BASE = 62;

	private final BigInteger exponent;

	private final BigInteger modulus;

	public RSAKey(String keyString) throws ParseException {
		// A null key gets index -1, so it falls into the same ParseException as a key with no
		// colon, not into a NullPointerException.
		int index = keyString == null ? -1 : keyString.indexOf(':');
		if (index < 0) {
			throw new ParseException("Key is not of the form exponent:modulus", 0);
		}
		try {
			NumberCoder coder = new NumberCoder(BASE);
			exponent = coder.string2Number(keyString.substring(0, index));
			modulus = coder.string2Number(keyString.substring(index + 1));
		} catch (NumberCoderException e) {
			// The colon's position becomes the error offset, so it marks where the exponent ends.
			// It does not point at the character the coder rejected.
			throw new ParseException(e.getMessage(), index);
		}
	}

	public BigInteger getExponent() {
		return exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}
}
