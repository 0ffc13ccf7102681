/*
 * Writes a properties file into a temporary folder and points FileProperties at it, then checks
 * the codes, texts, user and end date that ValidateModule gives for a module. The cases are a
 * missing database, a missing password file and a password that does not fit. A second test checks
 * that AvailableModule prints one block for each child module.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.modules.AvailableModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateModuleTest {

	@TempDir
	Path dir;

	/**
	 * FileProperties holds one file name for the whole process, so each call replaces the settings
	 * the modules see; forgetProperties clears it after each test.
	 */
	private ValidateModule validateModule(String name, String properties) throws IOException {
		FileProperties.setFileName(Files.writeString(dir.resolve(name), properties).toString());
		ValidateModule validateModule = new ValidateModule();
		validateModule.reset();
		return validateModule;
	}

	@AfterEach
	void forgetProperties() {
		FileProperties.setFileName(null);
	}

	@Test
	void missingDatabasePasswordFileAndWrongPasswordAreReported() throws IOException {
		int diacos = ValidateModule.MODULE_DIACOS;
		// Only the password folder is set and no DiacosDB entry is given, so validation stops at
		// code -1.
		ValidateModule noDatabase = validateModule("nodb.properties", "idlogik.pwd.dir=" + dir.toUri().getPath() + "\n");
		assertEquals(-1, noDatabase.validateModule(diacos));
		assertEquals("Datenbank nicht vorhanden", noDatabase.validateModuleAsString(diacos));

		// The database file now exists but is empty, and there is no diacos.pwd yet, so the result
		// is -7 with user Unknown and no end date.
		Path database = Files.createFile(dir.resolve("diacos.db"));
		ValidateModule validateModule = validateModule("diacos.properties",
				"idlogik.pwd.dir=" + dir.toUri().getPath() + "\nDiacosDB=poet://local/" + database.toUri().getPath() + "\n");
		assertEquals(-7, validateModule.validateModule(diacos));
		assertEquals("Passwortdatei nicht vorhanden", validateModule.validateModuleAsString(diacos));
		assertEquals("Unknown", validateModule.getModuleUser(diacos));
		assertEquals("", validateModule.endOfValidate(diacos));

		// With a password file the user is read as Tester, but the dashed password does not fit
		// that user, giving -3. The end date is then today's date in dd.MM.yyyy.
		Files.writeString(dir.resolve("diacos.pwd"), "[DIACOS]\nUser=Tester\nPWD=11111-2222222-33333-44444-55555\n");
		assertEquals(-3, validateModule.validateModule(diacos));
		assertEquals("User und PWD stimmen nicht \u00fcberein", validateModule.validateModuleAsString(diacos));
		assertEquals("Tester", validateModule.getModuleUser(diacos));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), validateModule.endOfValidate(diacos));
		// The password file name does not always follow the module name: Pflege uses
		// pflegeheute.pwd.
		assertEquals("pflegeheute.pwd", validateModule.passwordFileForModule(ValidateModule.MODULE_PFLEGE).getName());
	}

	@Test
	void availableModulePrintsEveryChildModule() throws IOException {
		validateModule("diacos.properties", "idlogik.pwd.dir=" + dir.toUri().getPath() + "\n");
		String text = Console.printedBy(() -> AvailableModule.main(new String[0]));
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
		// the number of matches: seven modules, each with a missing database.
		assertEquals(7, text.split("Module.Name", -1).length - 1);
		assertEquals(7, text.split("Module.Validate:Datenbank nicht vorhanden", -1).length - 1);
		assertTrue(text.contains("Module.Name    :ID DIACOS"));
	}
}
