package com.id.shared;

import java.util.regex.Pattern;

/**
 * Splits a text at every occurrence of a delimiter; empty fields count as tokens, so
 * "a\t\tb" has the tokens "a", "" and "b".
 */
public class StrToken {

	private final String[] tokens;

	public StrToken(String text, String delimiter) {
		// The quoted delimiter is taken literally. Limit -1 keeps trailing empty fields, so "a\t"
		// gives "a" and "".
		tokens = text.split(Pattern.quote(delimiter), -1);
	}

	/**
	 * A token index past the end gives "".
	 */
	public String getToken(int index) {
		return index < tokens.length ? tokens[index] : "";
	}

	public int getTokenAsInt(int index) {
		// Surrounding blanks are allowed. "" or a missing token throws NumberFormatException.
		return Integer.parseInt(getToken(index).trim());
	}
}
