package com.id.persistence;

import java.util.Collection;

/**
 * Names the persistence units a class works with.
 */
public interface PersistenceUnitUser {

	/**
	 * @return the names of the persistence units that must be available, or null for none
	 */
	Collection<String> getRequiredPersistenceUnits();
}
