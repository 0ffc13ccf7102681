/*
 * Writes five small sources into a temporary folder, scans them, and maps the results by their
 * full class names. The tests then ask IdLogikCheckUtils whether each class is a service, which
 * other parts it uses, and which persistence units it needs. A class counts as a service through
 * the Service interface or through a superclass chain inside the scanned folder. The persistence
 * unit check works on the compiled class on the class path.
 */
package com.id.idlogik.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.idlogik.validation.javaparsing.JavaSourceFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaFileScannerTest {

	@TempDir
	Path dir;

	private void source(String path, String text) throws IOException {
		Files.createDirectories(dir.resolve(path).getParent());
		Files.writeString(dir.resolve(path), text);
	}

	/**
	 * Each call writes the files again; the keys are package plus class name, such as p.Derived.
	 */
	private Map<String, JavaSourceFile> scan() throws IOException {
		// The class named in the Javadoc must not count as a source, so the scan still yields
		// five. The PARAM_CONTAINER_ID string is what makes usesContainer true.
		source("p/Direct.java", "package p;\nimport com.id.idlogik.app.*;\n/** not a class Fake extends Other */\n"
				+ "public final class Direct implements Comparable<Direct>, Service {\n String s = \"PARAM_CONTAINER_ID\";\n}\n");
		source("p/Base.java", "package p;\nimport com.id.idlogik.app.AbstractService;\npublic abstract class Base extends AbstractService {}\n");
		// The extends clause sits on its own line and names a class of the same package, and
		// getSuperClazzName still resolves it to p.Base. The name in the line comment is enough
		// for usesScorerPersistenceLayer, so the check also reads comment text.
		source("p/Derived.java", "package p;\n\npublic class Derived\n  extends Base {\n  // ScorerManagerFactory\n}\n");
		// The extends inside the type bound must not make Other a subclass, so Other is no
		// service. Its OptionsFramework field is what usesAccessControlPersistenceLayer is
		// expected to find.
		source("q/Other.java", "package q;\nclass Other<T extends Comparable<T>> { OptionsFramework f; }\n");
		// The source is empty; its persistence units come from the compiled SampleService class.
		source("com/id/idlogik/app/modules/SampleService.java", "package com.id.idlogik.app.modules;\npublic class SampleService {}\n");
		return new JavaFileScanner(dir.toString()).getSourceFiles().collect(Collectors.toMap(JavaSourceFile::getClazzName, Function.identity()));
	}

	@Test
	void servicesAreFoundThroughInterfaceAndSuperclassesInTheFolder() throws IOException {
		Map<String, JavaSourceFile> files = scan();
		assertEquals(5, files.size());
		assertTrue(IdLogikCheckUtils.isIdLogikService(files.get("p.Direct")));
		assertTrue(IdLogikCheckUtils.isIdLogikService(files.get("p.Derived")));
		// Base is abstract, so it is not counted as a service, although Derived is counted through
		// it.
		assertFalse(IdLogikCheckUtils.isIdLogikService(files.get("p.Base")));
		assertFalse(IdLogikCheckUtils.isIdLogikService(files.get("q.Other")));
		assertEquals("p.Base", files.get("p.Derived").getSuperClazzName());
	}

	@Test
	void usesChecksLookForTheirNames() throws IOException {
		Map<String, JavaSourceFile> files = scan();
		assertTrue(IdLogikCheckUtils.usesContainer(files.get("p.Direct")));
		assertFalse(IdLogikCheckUtils.usesContainer(files.get("p.Derived")));
		assertTrue(IdLogikCheckUtils.usesScorerPersistenceLayer(files.get("p.Derived")));
		assertTrue(IdLogikCheckUtils.usesScorerPersistenceLayer(files.get("p.Direct")));
		assertTrue(IdLogikCheckUtils.usesAccessControlPersistenceLayer(files.get("q.Other")));
		assertFalse(IdLogikCheckUtils.usesUserConceptsPersistenceLayer(files.get("q.Other")));
		assertFalse(IdLogikCheckUtils.usesCaseId(files.get("q.Other")));
	}

	@Test
	void requiredPersistenceUnitIsAskedFromTheServiceOnTheClassPath() throws IOException {
		Map<String, JavaSourceFile> files = scan();
		JavaSourceFile sample = files.get("com.id.idlogik.app.modules.SampleService");
		assertTrue(IdLogikCheckUtils.hasRequiredPersistenceUnit(sample, "scorer"));
		assertTrue(IdLogikCheckUtils.hasRequiredPersistenceUnit(sample, "scorer_readonly"));
		assertFalse(IdLogikCheckUtils.hasRequiredPersistenceUnit(sample, "accesscontrol"));
		// No compiled class p.Derived exists, so no unit can be found for it.
		assertFalse(IdLogikCheckUtils.hasRequiredPersistenceUnit(files.get("p.Derived"), "scorer"));
	}
}
