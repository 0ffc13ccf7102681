package com.id.shared.app.util;

/**
 * Reads values out of texts such as result item attributes.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * True for "1" and "true" (any case); false for everything else, null included.
	 */
	public static boolean getBoolFromString(Object value) {
		// Blanks are trimmed, so " 1 " is true; "yes" is false.
		String text = value == null ? "" : value.toString().trim();
		return text.equals("1") || text.equalsIgnoreCase("true");
	}

	/**
	 * The number in the text, or the default when there is none.
	 */
	public static int getIntFromString(Object value, int defaultValue) {
		try {
			// Null, non-numbers and values beyond the int range all throw here and give the
			// default.
			return Integer.parseInt(value.toString().trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static String getString(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * True for null and for text of whitespace only.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
