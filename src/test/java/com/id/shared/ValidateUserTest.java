/*
 * Checks that ValidateUser refuses a password with code -3 and its text when the password does not
 * fit the user. This holds for a dashed password and for a module licence code given with another
 * user's name. The error text and code always describe the last check.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.licence.CodeUnits;
import com.id.shared.licence.IDModuleLicence;

import org.junit.jupiter.api.Test;

class ValidateUserTest {

	private static final String DASHED_PASSWORD = "11111-2222222-33333-44444-55555";

	@Test
	void dashedPasswordThatDoesNotFitItsUserIsRefused() {
		ValidateUser validateUser = new ValidateUser();
		// Before any check the instance reports that nothing has been checked yet.
		assertEquals("Passwort wurde noch nicht \u00fcberpr\u00fcft", validateUser.getErrorText());

		assertEquals(-3, validateUser.checkPassword("Tester", DASHED_PASSWORD));
		assertEquals("User und PWD stimmen nicht \u00fcberein", validateUser.getErrorText());
		// The module-specific check gives the same -3, and getError keeps the last code.
		assertEquals(-3, validateUser.checkPasswordEx("Tester", DASHED_PASSWORD, ValidateUser.MODULE_ID_DIACOS));
		assertEquals(-3, validateUser.getError());
	}

	@Test
	void moduleLicenceOfTheCodeGivenForAnotherUserIsRefused() {
		ValidateUser validateUser = new ValidateUser();
		String unit = CodeUnits.blackListed(IDModuleLicence.class);

		assertEquals(-3, validateUser.checkPasswordEx("Another user", unit, ValidateUser.MODULE_ID_DIACOS));
		// The code is recognised as a module licence and is still refused, because it does not fit
		// the user.
		assertTrue(validateUser.isIDModuleLicence());
		assertEquals("User und PWD stimmen nicht \u00fcberein", validateUser.getErrorText());
		assertEquals(-3, validateUser.checkPassword("Another user", unit));
		// A module number of -1 gives -1.
		assertEquals(-1, validateUser.containsIDLogikModule(-1));
	}
}
