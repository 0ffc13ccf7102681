/*
 * Tests IDLicenceUnitDecoder with the units of its own black list. Its command line reports such a
 * unit as invalid and rejects text that is no unit; decoding any black-listed unit gives an
 * invalid unit, while a changed, cut or foreign text gives null.
 */
package com.id.shared.licence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.Console;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class IDLicenceUnitDecoderTest {

	@Test
	void commandLinePrintsValidityOfBlackListedUnitAndRefusesForeignString() {
		String unit = CodeUnits.blackListed(IDModuleLicence.class);
		InputStream in = System.in;
		String text;
		try {
			System.setIn(new ByteArrayInputStream((unit + "\nno licence\nq\n").getBytes(StandardCharsets.UTF_8)));
			text = Console.printedBy(() -> IDLicenceUnitDecoder.main(new String[0]));
		} finally {
			// System.in is restored even if main fails, so later tests read the real input.
			System.setIn(in);
		}
		// The black-listed unit is reported invalid, and no line reports a valid unit.
		assertTrue(text.contains("G\u00fcltig: false"));
		assertTrue(text.contains("Keine von ID erstellte Lizenz!"));
		assertFalse(text.contains("G\u00fcltig: true"));
	}

	@Test
	void blackListedUnitsDecodeToInvalidUnitsAndChangedTextToNull() {
		IDLicenceUnitDecoder decoder = new IDLicenceUnitDecoder();
		for (String unit : CodeUnits.blackList()) {
			IDLicenceUnit decoded = decoder.decode(unit);
			assertNotNull(decoded);
			assertFalse(decoded.isValid());
			assertTrue(decoded.isForceInvalid());
		}
		String unit = CodeUnits.blackList().iterator().next();
		// Index 50 becomes '1' if it was '0' and '0' otherwise, so the text differs from the unit
		// in exactly one place.
		String changed = unit.substring(0, 50) + (unit.charAt(50) == '0' ? '1' : '0') + unit.substring(51);
		assertNull(decoder.decode(changed));
		assertNull(decoder.decode(unit.substring(0, 44)));
		assertNull(decoder.decode("foreign string"));
	}
}
