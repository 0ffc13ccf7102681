package com.id.idlogik.app.modules;

/**
 * Test fixture: a class beside the services whose static initializer fails, as one does whose
 * resources are missing; the service class listing passes over it.
 */
public class BrokenInitializer {

	/**
	 * Throws NumberFormatException whenever the class is initialised.
	 */
	static final int VALUE = Integer.parseInt("missing");
}
