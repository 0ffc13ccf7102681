/*
 * Tests IDLicenceUnitEncoder with an RSA key pair made once for the class. A module licence
 * encrypted with the private key decrypts with the public key to the toString of the expected
 * IDModuleLicence, yet IDLicenceUnitDecoder returns null for it. A changed or shortened unit fails
 * to decrypt, and a file name that names no module makes creation throw.
 */
package com.id.shared.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.rsa.RSAEncoder;
import com.id.shared.encryption.rsa.RSAException;
import com.id.shared.encryption.rsa.RSAKey;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IDLicenceUnitEncoderTest {

	/** A key pair of the test's own, "exponent:modulus" in base 62. */
	private static String privateKey;
	private static String publicKey;

	@BeforeAll
	static void makeKeyPair() throws Exception {
		SecureRandom random = new SecureRandom();
		BigInteger p = BigInteger.probablePrime(256, random);
		BigInteger q = BigInteger.probablePrime(256, random);
		BigInteger e = BigInteger.valueOf(65537);
		// d is the inverse of 65537 modulo (p-1)(q-1), so raising to e and to d undo each other
		// modulo n = p*q; two 256-bit primes give an n of 511 or 512 bits.
		BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		NumberCoder coder = new NumberCoder(62);
		String modulus = coder.number2String(p.multiply(q));
		privateKey = coder.number2String(d) + ":" + modulus;
		publicKey = coder.number2String(e) + ":" + modulus;
	}

	@Test
	void moduleLicenceReadsBackWithPublicKeyButIsNoLicenceOfTheVendor() throws Exception {
		Date until = new SimpleDateFormat("yyyy-MM-dd").parse("2031-03-15");
		String unit = IDLicenceUnitEncoder.simplifiedModuleLicenceCreation(privateKey, "Tester", "grouper.pwd", "2031-03-15");

		// The file name grouper.pwd selects MODULE_ID_GROUPER, and the text date becomes the until
		// date parsed above.
		IDModuleLicence expected = new IDModuleLicence(null, false, false, "Tester", "", new Date(), until,
				IDModule.MODULE_ID_GROUPER, false, 1, false);
		assertEquals(expected.toString(), new RSAEncoder(new RSAKey(publicKey)).decrypt(unit));
		assertNull(new IDLicenceUnitDecoder().decode(unit));
	}

	@Test
	void changedUnitAndUnknownModuleFileAreRefused() throws Exception {
		String unit = IDLicenceUnitEncoder.simplifiedModuleLicenceCreation(privateKey, "Tester", IDModule.MODULE_ID_DIACOS, new Date());
		// Character 10 becomes '2' if it was '1' and '1' otherwise; both this and the unit without
		// its first character make decryption throw RSAException.
		String changed = unit.substring(0, 10) + (unit.charAt(10) == '1' ? '2' : '1') + unit.substring(11);
		RSAEncoder publicEncoder = new RSAEncoder(new RSAKey(publicKey));
		assertThrows(RSAException.class, () -> publicEncoder.decrypt(changed));
		assertThrows(RSAException.class, () -> publicEncoder.decrypt(unit.substring(1)));
		// A file name that names no module makes creation throw.
		assertThrows(RuntimeException.class,
				() -> IDLicenceUnitEncoder.simplifiedModuleLicenceCreation(privateKey, "Tester", "unknown.pwd", "2031-03-15"));
	}
}
