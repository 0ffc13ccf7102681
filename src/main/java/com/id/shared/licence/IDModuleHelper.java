package com.id.shared.licence;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Helper class for modules.
 * 
 */
public class IDModuleHelper implements IDModule {

	/**
	 * Bit set containing all module numbers from MIN_ID_MODULE_NR to
	 * MAX_ID_MODULE_NR.
	 */
	public static final BitSet ALL_ID_MODULES;
	static {
		// Built once when the class loads, from the range constants. It contains exactly the
		// numbers MIN_ID_MODULE_NR through MAX_ID_MODULE_NR.
		ALL_ID_MODULES = new BitSet();
		// The upper bound of BitSet.set is exclusive, hence the + 1. With MAX at 131, bits 0
		// through 131 are set, 132 bits in all.
		ALL_ID_MODULES.set(MIN_ID_MODULE_NR, MAX_ID_MODULE_NR + 1, true);
	}

	/**
	 * Returns a BitSet with the given module numbers set. Numbers outside the
	 * valid module range are ignored.
	 * 
	 * @param moduleNrs
	 *            the module numbers to set
	 * @return a BitSet with the given modules
	 */
	public static BitSet getSimpleModuleSet(int... moduleNrs) {
		// A null or empty argument gives an empty set, never null.
		BitSet simpleModuleSet = new BitSet();
		if (moduleNrs != null) {
			for (int nr : moduleNrs) {
				// Numbers outside MIN..MAX are dropped without an error. For example, passing (2,
				// 500, -1) yields a set holding only bit 2. Duplicates set the same bit once.
				if (MIN_ID_MODULE_NR <= nr && nr <= MAX_ID_MODULE_NR) {
					simpleModuleSet.set(nr, true);
				}
			}
		}
		return simpleModuleSet;
	}

	/**
	 * Returns the name of the module. If the module is not found
	 * an empty string is returned.
	 * 
	 * @param moduleNr
	 *            the module number
	 * @return the name of the module
	 */
	public static String getModuleName(int moduleNr) {
		// The bound is the list size, not MAX_ID_MODULE_NR. Out-of-range or negative numbers
		// return "" instead of throwing.
		if (0 <= moduleNr && moduleNr < IDModule.MODULE_NAMES.size()) {
			return IDModule.MODULE_NAMES.get(moduleNr);
		} else {
			return "";
		}
	}

	/**
	 * Returns the names of the modules. For a module that is not found
	 * an empty string is returned; for a null array null is returned.
	 *
	 * @param moduleNrs
	 *            the module numbers
	 * @return the names of the modules
	 */
	public static String[] getModuleNames(int[] moduleNrs) {
		// The result has the same length and order as the input. Duplicates and unknown numbers
		// give repeated names and "" at the matching positions.
		if (moduleNrs != null) {
			String[] ret = new String[moduleNrs.length];
			for (int i = 0; i < moduleNrs.length; i++) {
				ret[i] = getModuleName(moduleNrs[i]);
			}
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Returns the numbers of the modules defined in the given BitSet.
	 *
	 * @param cookie
	 *            BitSet that contains the module numbers
	 * @return the numbers of the modules
	 */
	public static int[] getModuleNrs(BitSet cookie) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// A null set gives an empty array, not null. Bits beyond MAX_ID_MODULE_NR are returned
		// unchanged, and the numbers come out in ascending order.
		if (cookie != null) {
			// loop through the bitset
			for (int moduleNr = cookie.nextSetBit(0); moduleNr >= 0; moduleNr = cookie
					.nextSetBit(moduleNr + 1)) {
				list.add(new Integer(moduleNr));
			}
		}
		// The result is copied into a primitive array. Its length equals the number of set bits.
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i).intValue();
		}
		return ret;
	}

}
