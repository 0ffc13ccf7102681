/*
 * Converts between non-negative BigIntegers and digit strings in a base fixed at construction, and
 * between unsigned byte arrays, BigIntegers and BitSets. number2String collects the remainders of
 * repeated division, least significant first, then reverses them. string2Number multiplies by the
 * base and adds each digit, most significant first.
 */
package com.id.shared.encryption.numeric;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * Writes non-negative numbers in a base from 2 to 62, with the digits 0-9, then a-z, then A-Z.
 */
public class NumberCoder {

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final int base;

	private final BigInteger bigBase;

	public NumberCoder(int base) throws NumberCoderException {
		// 62 is the most the digit list allows.
		if (base < 2 || base > DIGITS.length()) {
			throw new NumberCoderException("Base must lie between 2 and " + DIGITS.length() + ": " + base);
		}
		this.base = base;
		this.bigBase = BigInteger.valueOf(base);
	}

	public String number2String(BigInteger number) throws NumberCoderException {
		return number2String(number, 1);
	}

	/**
	 * Left-padded with the zero digit to at least minLength digits.
	 */
	public String number2String(BigInteger number, int minLength) throws NumberCoderException {
		if (number.signum() < 0) {
			throw new NumberCoderException("Negative number: " + number);
		}
		StringBuilder sb = new StringBuilder();
		// For example, 255 in base 16 gives remainders 15 and 15, so "ff". Zero gives no digits
		// here, and the padding loop then writes "0" for minLength 1.
		while (number.signum() > 0) {
			BigInteger[] quotientAndRemainder = number.divideAndRemainder(bigBase);
			sb.append(DIGITS.charAt(quotientAndRemainder[1].intValue()));
			number = quotientAndRemainder[0];
		}
		// Padding is appended before the reversal, so it ends up in front: "ff" with minLength 4
		// becomes "00ff".
		while (sb.length() < minLength) {
			sb.append(DIGITS.charAt(0));
		}
		return sb.reverse().toString();
	}

	public BigInteger string2Number(String text) throws NumberCoderException {
		if (text.isEmpty()) {
			throw new NumberCoderException("No digits");
		}
		BigInteger number = BigInteger.ZERO;
		for (char c : text.toCharArray()) {
			int digit = DIGITS.indexOf(c);
			// Rejects characters outside the digit list and digits too large for the base, such as
			// 'a' in base 10.
			if (digit < 0 || digit >= base) {
				throw new NumberCoderException("Not a digit of base " + base + ": '" + c + "'");
			}
			number = number.multiply(bigBase).add(BigInteger.valueOf(digit));
		}
		return number;
	}

	/**
	 * The bytes read as one unsigned big-endian number.
	 */
	public static BigInteger bytesToBigInt(byte[] bytes) {
		// Signum 1 keeps a leading byte of 0x80 or more from making the number negative.
		return new BigInteger(1, bytes);
	}

	/**
	 * Bit i of the number is bit i of the set.
	 */
	public static BitSet bigIntToBitSet(BigInteger number) {
		BitSet bits = new BitSet();
		for (int i = 0; i < number.bitLength(); i++) {
			bits.set(i, number.testBit(i));
		}
		return bits;
	}

	public static BigInteger bitSetToBigInt(BitSet bits) {
		BigInteger number = BigInteger.ZERO;
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			number = number.setBit(i);
		}
		return number;
	}
}
