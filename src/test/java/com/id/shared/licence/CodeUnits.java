package com.id.shared.licence;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The encrypted licence units that IDLicenceUnitDecoder holds in its black list and replace list;
 * tests use them as real units, all of which the code refuses.
 */
public final class CodeUnits {

	private CodeUnits() {
	}

	public static Set<String> blackList() {
		// The static field is read by reflection and copied into a TreeSet, so the order is sorted
		// and stable for tests that take the first units.
		return new TreeSet<>((Set<String>) field("blackList"));
	}

	public static Set<String> replaceList() {
		return new TreeSet<>(((Map<String, String>) field("replaceList")).keySet());
	}

	/**
	 * The first black-listed unit that decodes to the given type.
	 */
	public static String blackListed(Class<? extends IDLicenceUnit> type) {
		IDLicenceUnitDecoder decoder = new IDLicenceUnitDecoder();
		// orElseThrow() throws NoSuchElementException when no black-listed unit decodes to the
		// given type.
		return blackList().stream().filter(unit -> type.isInstance(decoder.decode(unit))).findFirst().orElseThrow();
	}

	private static Object field(String name) {
		try {
			Field field = IDLicenceUnitDecoder.class.getDeclaredField(name);
			field.setAccessible(true);
			// Passing null to get() works only for static fields.
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
