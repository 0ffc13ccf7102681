/*
 * Builds Licence objects from licence strings assembled out of CodeUnits entries and checks what
 * an invalid licence grants. Such a licence grants no modules, access level, development date or
 * service ID. A new licence string also drops the client and module licences the previous one set.
 * The caller's service descriptions are empty in every test.
 */
package com.id.shared.idlogik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;
import com.id.shared.licence.CodeUnits;
import com.id.shared.licence.IDModuleLicence;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class LicenceTest {

	/** The caller's service descriptions: none known. */
	private static final IServiceDescriptions NO_SERVICES = new IServiceDescriptions() {
		public Collection<ServiceDescription> getAll() {
			return List.of();
		}

		public ServiceDescription get(int serviceID) {
			return null;
		}

		public ServiceDescription get(String serviceName) {
			return null;
		}

		public int getMaxServiceID() {
			return 0;
		}

		// An empty set, so no access level range maps to any service.
		public SortedSet<Integer> getAllForAccessLevelRange(int minAccessLevel, int maxAccessLevel) {
			return new TreeSet<>();
		}
	};

	@Test
	void licenceOfTheCodesUnitsIsNotValid() {
		List<String> replaced = List.copyOf(CodeUnits.replaceList());
		// The blacklisted module licence unit sits between the first two replace-list entries,
		// joined with "|".
		String licenceString = replaced.get(0) + "|" + CodeUnits.blackListed(IDModuleLicence.class) + "|" + replaced.get(1);
		Licence licence = new Licence(NO_SERVICES, licenceString);

		assertFalse(licence.isValid());
		// The client licence is still built, although the licence as a whole is invalid and grants
		// nothing.
		assertNotNull(licence.getClientLicence());
		assertTrue(licence.getModules().isEmpty());
		assertEquals(0, licence.getAccessLevel());
		assertNull(licence.getDevDate());
		// Service IDs 0 to 999 are all refused.
		for (int serviceID = 0; serviceID < 1000; serviceID++) {
			assertFalse(licence.checkServiceID(serviceID));
		}
		assertFalse(licence.isFailedOnMaxUserLimit());
		assertFalse(licence.hasModuleNr(1));
	}

	@Test
	void newLicenceStringDropsWhatThePreviousOneSet() {
		// The first replace-list entry alone is enough to give a client licence.
		Licence licence = new Licence(NO_SERVICES, CodeUnits.replaceList().iterator().next());
		assertNotNull(licence.getClientLicence());

		// The new string replaces everything the earlier one set: the client licence becomes null
		// and the module licences are empty.
		licence.setLicence("no licence");

		assertEquals("no licence", licence.getLicence());
		assertNull(licence.getClientLicence());
		assertTrue(licence.getModuleLicences().isEmpty());
		assertFalse(licence.isValid());
		assertFalse(licence.checkServiceID(1));
	}
}
