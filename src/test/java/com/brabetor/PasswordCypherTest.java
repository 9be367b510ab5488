/*
 * Tests PasswordCypher and SymetricEncryptor. The first test runs PasswordCypher's main on a
 * temporary key file, named through a system property, and checks that the printed cipher text
 * decrypts back to the password. The second test checks that decrypting still works when the hex
 * cipher text, read as a BigInteger, gives a byte count that is not a multiple of 16. The third
 * test expects decrypt to fail when the property is missing.
 */
package com.brabetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class PasswordCypherTest {

	/**
	 * Clears the key-file property after each test, so it does not carry over into
	 * refusesWithoutKeyFile.
	 */
	@After
	public void clearKeyFile() {
		System.clearProperty(SymetricEncryptor.BRABETOR_CRYPTED_KEY_FILE);
	}

	@Test
	public void cyphersWithTheKeyFileAndTheEncryptorGivesThePasswordBack() throws Exception {
		File keyFile = File.createTempFile("bone-key", ".txt");
		keyFile.deleteOnExit();
		Files.write(keyFile.toPath(), "2b7e151628aed2a6abf7158809cf4f3c\n".getBytes());
		System.setProperty(SymetricEncryptor.BRABETOR_CRYPTED_KEY_FILE, keyFile.getPath());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Captures what main prints; the finally block puts the real System.out back even when
		// main throws.
		try {
			PasswordCypher.main(new String[] {"secret-password"});
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\\R");
		assertEquals("Cyphered text:", lines[0]);
		assertNotEquals("secret-password", lines[1]);

		assertEquals("secret-password", new SymetricEncryptor().decrypt(lines[1]));
	}

	@Test
	public void keyWithHighFirstDigitAndCypherTextWithLostLeadingByteGiveThePasswordBack() throws Exception {
		SymetricEncryptor symetricEncryptor = new SymetricEncryptor("8b7e151628aed2a6abf7158809cf4f3c");
		for (int i = 0; i < 10000; i++) {
			String password = "password-" + i;
			String cyphered = symetricEncryptor.encrypt(password);
			// Loops until this condition holds, then requires the password back.
			if (new BigInteger(cyphered, 16).toByteArray().length % 16 != 0) {
				assertEquals(password, symetricEncryptor.decrypt(cyphered));
				return;
			}
		}
		throw new AssertionError("no cyphered text lost a leading byte");
	}

	@Test(expected = MissingSystemPropertyException.class)
	public void refusesWithoutKeyFile() throws Exception {
		new SymetricEncryptor().decrypt("00");
	}
}
