/*
 * Declares the kinds a result item can have, each with a one-character coding used when items are
 * written to text and parsed back.
 */
package com.id.idlogik.app;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public enum ResultItemType {

	BINARY("0"), NONE("1"), ARRAY("A"), OBJECT("O"), STRING("S"), NUMBER("N"), BOOLEAN("B");

	/**
	 * Filled once from all constants when the enum loads, mapping each coding back to its
	 * constant.
	 */
	static Map<String, ResultItemType> reverseMap = new HashMap<>();
	static {
		Stream.of(ResultItemType.values()).forEach(t -> reverseMap.put(t.getCoding(), t));
	}

	private final String coding;

	private ResultItemType(String coding) {

		this.coding = coding;
	}

	/**
	 * Unknown or null codings throw IllegalArgumentException instead of returning null.
	 */
	public static ResultItemType getByCoding(String coding) {

		ResultItemType type = reverseMap.get(coding);
		if (type == null)
			throw new IllegalArgumentException(String.format("Illegal result item type coding '%s' specified.", coding));
		else
			return type;
	}

	public String getCoding() {
		return coding;
	}
}
