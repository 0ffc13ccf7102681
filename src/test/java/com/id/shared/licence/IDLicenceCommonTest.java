/*
 * Tests that IDLicenceCommon writes module licence files into the folder named by the system
 * property idlogik.pwd.dir, reads them back from that folder and its subfolders, and deletes them.
 * Each test gets a fresh temporary folder set as that property before it and cleared after it, so
 * no files are shared between tests. Real black-listed units serve as licence text: they decode,
 * but to invalid units.
 */
package com.id.shared.licence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IDLicenceCommonTest {

	@TempDir
	Path dir;

	@BeforeEach
	void useTempFolder() {
		// IDLicenceCommon finds its files through this property, so every path asserted below is
		// resolved from dir.
		System.setProperty("idlogik.pwd.dir", dir.toString());
	}

	@AfterEach
	void forgetTempFolder() {
		System.clearProperty("idlogik.pwd.dir");
	}

	@Test
	void licenceFilesAreWrittenReadAndDeleted() throws IOException {
		// The black list comes back as a sorted TreeSet copy, so these first two distinct units
		// are the same on every run.
		Iterator<String> blackList = CodeUnits.blackList().iterator();
		String diacos = blackList.next();
		String grouper = blackList.next();
		List<IDLicenceUnit> units = new ArrayList<>();

		// Writing returns the unit from the PWD line and adds the decoded unit to the list; that
		// unit is invalid because it is black-listed.
		assertEquals(diacos, IDLicenceCommon.writeModuleLicenceFile(units, null, IDModule.MODULE_ID_DIACOS,
				"[DIACOS]\r\nUser=Tester\r\nPWD=" + diacos + "\r\n"));
		assertEquals(1, units.size());
		assertFalse(units.get(0).isValid());
		Files.createDirectory(dir.resolve("sub"));
		assertEquals(grouper, IDLicenceCommon.writeModuleLicenceFile(null, "sub", IDModule.MODULE_ID_GROUPER, "[GROUPER]\nPWD=" + grouper));
		// The section names another module, so no unit is returned, yet krcheck.pwd is still
		// written, as the next line checks.
		assertNull(IDLicenceCommon.writeModuleLicenceFile(null, null, IDModule.MODULE_ID_KR_CHECK, "[DIACOS]\nPWD=" + diacos));
		assertTrue(Files.exists(dir.resolve("krcheck.pwd")));
		// The root read below yields only the diacos unit, so neither this file nor krcheck.pwd
		// with its foreign section adds a string.
		Files.writeString(dir.resolve("other.pwd"), "[DIACOS]\nPWD=" + grouper);

		assertArrayEquals(new String[] { diacos }, IDLicenceCommon.getModuleLicenceStringFromFiles(null));
		assertArrayEquals(new String[] { grouper }, IDLicenceCommon.getModuleLicenceStringFromFiles(null, "sub"));
		units.clear();
		// Root units come before those of sub, and each decoded unit records its file, so index 1
		// is the grouper file in sub.
		assertEquals(List.of(diacos, grouper), List.of(IDLicenceCommon.getAllModuleLicenceStringFromFiles(units)));
		assertEquals(dir.resolve("sub").resolve("grouper.pwd").toString(), units.get(1).licenceFileName);

		// Deleting returns the unit that was in the file; a second delete finds no file and gives
		// null.
		assertEquals(diacos, IDLicenceCommon.deleteModuleLicenceFile(null, null, IDModule.MODULE_ID_DIACOS));
		assertFalse(Files.exists(dir.resolve("diacos.pwd")));
		assertNull(IDLicenceCommon.deleteModuleLicenceFile(null, null, IDModule.MODULE_ID_DIACOS));
	}

	@Test
	void moduleIdsOutsideTheRangeGiveNull() {
		// -1 and 132 both lie outside the accepted module ids, so neither writing nor deleting
		// touches the folder, which stays empty.
		for (int moduleID : Set.of(-1, 132)) {
			assertNull(IDLicenceCommon.writeModuleLicenceFile(null, null, moduleID, "[LOGIK]\nPWD=x"));
			assertNull(IDLicenceCommon.deleteModuleLicenceFile(null, null, moduleID));
		}
		assertEquals(0, dir.toFile().list().length);
	}
}
