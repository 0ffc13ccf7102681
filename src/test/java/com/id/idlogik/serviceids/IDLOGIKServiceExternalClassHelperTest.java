/*
 * Runs the helper's main on the compiled test classes and checks the description file it writes.
 * It then reads that file back through findAllExternalIDLOGIKServices. The classes.dir setting is
 * made once before all tests, and the file and setting are removed after them.
 */
package com.id.idlogik.serviceids;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.id.idlogik.app.modules.SampleService;
import com.id.idlogik.app.modules.UntestedService;
import com.id.shared.Console;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IDLOGIKServiceExternalClassHelperTest {

	private static final File DESCRIPTION = new File("serviceclasses.external");

	@BeforeAll
	static void pointAtTestClasses() throws Exception {
		// Points classes.dir at the folder the test classes were loaded from, so the scan finds
		// SampleService and UntestedService.
		System.setProperty("classes.dir", Paths.get(SampleService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
	}

	@AfterAll
	static void removeDescription() {
		DESCRIPTION.delete();
		System.clearProperty("classes.dir");
	}

	@Test
	void mainListsServicesOfSubpackagesAndTheListReadsBack() throws Exception {
		// printedBy keeps the helper's console output out of the test log.
		Console.printedBy(() -> IDLOGIKServiceExternalClassHelper.main(new String[0]));

		Set<String> lines = Files.readAllLines(DESCRIPTION.toPath(), StandardCharsets.ISO_8859_1).stream()
				.filter(line -> !line.startsWith("#")).collect(Collectors.toSet());
		// Each line is tab-separated: the class name below the app package, the module IDs joined
		// by commas, then the access level. UntestedService has no IDs and level 0.
		assertEquals(Set.of("modules.SampleService\t1,5\t1", "modules.UntestedService\t\t0"), lines);

		// The map is keyed by toString, which yields the same short names as the file.
		Map<String, IDLOGIKServiceExternalClassHelper.ExternalServiceDescription> read = new IDLOGIKServiceExternalClassHelper()
				.findAllExternalIDLOGIKServices().stream().collect(Collectors.toMap(Object::toString, d -> d));
		assertEquals(new SampleService().getModuleIDs(), read.get("modules.SampleService").getModuleIDs());
		assertEquals(new UntestedService().getModuleIDs(), read.get("modules.UntestedService").getModuleIDs());
		assertEquals(1, read.get("modules.SampleService").getAccessLevel());
	}
}
