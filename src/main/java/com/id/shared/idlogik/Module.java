/*
 * Extends IDModule with access-level constants, their names indexed by value, and module IDs.
 */
package com.id.shared.idlogik;

import com.id.shared.licence.IDModule;

import java.util.BitSet;

public interface Module extends IDModule {

	int PUBLIC = 0;
	int PROTECTED = 1;
	int PRIVATE = 2;
	int NO_ACCESS = 3;

	public static final String ACCESS_LEVEL_STRINGS [] = {
		"PUBLIC", "PROTECTED", "PRIVATE", "NO_ACCESS" 
	};
	BitSet getModuleIDs();
}
