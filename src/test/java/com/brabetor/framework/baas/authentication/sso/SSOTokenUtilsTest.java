/*
 * Round-trips a BoneSSOToken through encode and decode, comparing issue date, host fingerprint,
 * initiator and profile and group codes. It also passes decode a Base64-serialised Date and
 * expects an InvalidDataException caused by an InvalidClassException.
 */
package com.brabetor.framework.baas.authentication.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.framework.baas.authentication.UserProfile;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * A single sign-on token is read back as it was encoded, and a string holding anything but a token
 * is refused before its object is made.
 */
public class SSOTokenUtilsTest {

	@Test
	public void anEncodedTokenIsReadBack() {
		// The login is given in mixed case so that the lower-cased login read back shows the
		// conversion.
		UserProfile profile = UserProfile.fromSSO("JDoe", "John Doe", "JD", new ArrayList<>(Arrays.asList("ADMIN", "READER")),
				new ArrayList<>(Arrays.asList("G1")), "jdoe@example.com", "en");
		BoneSSOToken token = BoneSSOToken.init(profile, "10.0.0.1", "initiator-1");

		BoneSSOToken read = BoneSSOToken.decode(token.encode());

		assertEquals(token.getIssueDate(), read.getIssueDate());
		assertEquals("10.0.0.1", read.getHostFingerprint());
		assertEquals("initiator-1", read.getInitiatorId());
		assertEquals("jdoe", read.getUserProfile().getLoginLowerCase());
		assertEquals(Arrays.asList("ADMIN", "READER"), read.getUserProfile().getProfileCodes());
		assertEquals(Arrays.asList("G1"), read.getUserProfile().getGroupCodes());
	}

	@Test
	public void aStringHoldingAnotherObjectIsRefused() {
		try {
			// Base64.encodeObject yields a valid serialised object of the wrong class;
			// InvalidClassException is what Java deserialisation raises when a class is rejected
			// while reading the stream.
			BoneSSOToken.decode(Base64.encodeObject(new Date(0)));
			fail("a Date was read as a token");
		} catch (InvalidDataException expected) {
			assertTrue(expected.getCause() instanceof InvalidClassException);
		}
	}
}
