/*
 * Checks that the coverage checker reports service classes of a package that have no test class,
 * leaving out any name on the blacklist. It also checks that the blacklist is written as one Java
 * statement per line and that the default file can be deleted again.
 */
package com.id.idlogik.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IDLogikServiceTestCoverageCheckerTest {

	private static final String PACKAGE = "com.id.idlogik.app.modules";

	@TempDir
	Path dir;

	@Test
	void servicesWithoutTestClassAreReportedUnlessBlackListed() {
		IDLogikServiceTestCoverageChecker checker = new IDLogikServiceTestCoverageChecker();
		// With an empty blacklist only UntestedService is reported; blacklisting that one name
		// leaves nothing.
		assertEquals(Set.of(PACKAGE + ".UntestedService"), checker.check(PACKAGE, new TreeSet<>()));
		assertEquals(Set.of(), checker.check(PACKAGE, Set.of(PACKAGE + ".UntestedService")));
	}

	@Test
	void blacklistFileHoldsOneStatementPerEntry() throws Exception {
		Path file = dir.resolve("blacklist.txt");
		// The lines come in the set's sorted order, so a.A is written before a.B.
		new IDLogikServiceTestCoverageChecker().writeBlacklistFile(new TreeSet<>(Set.of("a.B", "a.A")), file.toString());
		assertEquals(List.of("BLACKLIST.add(\"a.A\");", "BLACKLIST.add(\"a.B\");"), Files.readAllLines(file));
	}

	@Test
	void deleteBlacklistFileRemovesTheWrittenFile() {
		IDLogikServiceTestCoverageChecker checker = new IDLogikServiceTestCoverageChecker();
		// The one-argument writer uses this name in the working directory, which
		// deleteBlacklistFile then removes.
		Path file = Path.of("coverage-blacklist.txt");
		checker.writeBlacklistFile(Set.of("a.A"));
		assertTrue(Files.exists(file));
		checker.deleteBlacklistFile();
		assertFalse(Files.exists(file));
	}
}
