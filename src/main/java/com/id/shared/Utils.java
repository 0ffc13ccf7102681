package com.id.shared;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.BitSet;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Small helpers for numbers, collections and bit sets.
 */
public final class Utils {

	private static final String BIT_SEPARATOR = ",";

	private Utils() {
	}

	/**
	 * Rounds half up to the given number of fraction digits, e.g. 2.345f with 2 digits gives 2.35f.
	 */
	public static float round(float value, int digits) {
		// Float.toString gives the shortest decimal, so 2.345f is rounded as 2.345 and not as its
		// slightly smaller binary value.
		return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
	}

	public static double round(double value, int digits) {
		// valueOf goes through Double.toString, for the same reason.
		return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The elements' texts joined by the separator, in the collection's order.
	 */
	public static String elements2String(Collection<?> elements, String separator) {
		// Null elements appear as "null".
		return elements.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}

	/**
	 * The numbers of the set bits, ascending and separated by ',', e.g. "1,5,7"; an empty set gives "".
	 */
	public static String convertBitSet2String(BitSet bits) {
		return bits.stream().mapToObj(Integer::toString).collect(Collectors.joining(BIT_SEPARATOR));
	}

	/**
	 * Reads back what convertBitSet2String wrote.
	 */
	public static BitSet convertString2BitSet(String text) {
		BitSet bits = new BitSet();
		// "" gives one empty field, which is skipped. Blanks around numbers are allowed; a
		// negative number is rejected by BitSet.set.
		for (String number : text.split(BIT_SEPARATOR)) {
			if (!number.trim().isEmpty()) {
				bits.set(Integer.parseInt(number.trim()));
			}
		}
		return bits;
	}
}
