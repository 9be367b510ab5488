/*
 * Builds a LicenseImpl with two extras, serialises it with LicenseSerializer and parses it back
 * with LicenseDeserializer. The round trip must split off the signature, keep the extras in
 * insertion order, and serialise to the same string as an unsigned copy. It then checks a licence
 * without an end date and a document that is not a licence. Last, a key built from a licence whose
 * signature the verifier does not accept must be refused both by
 * AbstractProfileManager.isGenuineLicence and by LicenseVerifier.check.
 */
package com.brabetor.framework.baas.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.functionaltools.AbstractProfileManager;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A licence is checked by writing it again, without its signature, as LicenseSerializer wrote it
 * when it was signed; so what LicenseDeserializer reads must give back those very bytes.
 */
public class LicenseSerializerTest {

	/**
	 * A null signature builds the unsigned form that the read-back licence is compared with.
	 */
	private static LicenseImpl license(String signature) {
		LicenseImpl license = new LicenseImpl();
		license.setProductName("GIPS");
		license.setIssuer("issuer");
		license.setClientName("client");
		// Calendar months are zero-based: 0 is January and 11 is December.
		license.setIssueDate(new GregorianCalendar(2020, 0, 31).getTime());
		license.setEndDate(new GregorianCalendar(2031, 11, 1).getTime());
		// optionB is added before optionA, so an order kept by insertion can be told apart from an
		// alphabetical one.
		license.addExtra("optionB", "on");
		// The value mixes <, & and double quotes, so reading it back unchanged shows that these
		// characters survive serialisation.
		license.addExtra("optionA", "1 < 2 & \"3\"");
		license.setSignature(signature);
		return license;
	}

	@Test
	public void deserializerGivesBackTheUnsignedLicenceAndItsSignature() throws Exception {
		LicenseDeserializer deserializer = new LicenseDeserializer();
		deserializer.parse(new LicenseSerializer(license("c2lnbmF0dXJl")).get());

		assertEquals("c2lnbmF0dXJl", deserializer.getSignature());
		LicenseImpl read = (LicenseImpl) deserializer.getUnsignedLicense();
		assertNull(read.getSignature());
		assertEquals("GIPS", read.getProductName());
		assertEquals(new GregorianCalendar(2031, 11, 1).getTime(), read.getEndDate());
		assertEquals(Arrays.asList("optionB", "optionA"), Arrays.asList(read.getExtraKeys().toArray()));
		assertEquals("1 < 2 & \"3\"", read.getExtra("optionA"));
		// Both sides are serialised without a signature, so any lost, altered or reordered field
		// shows as a string mismatch.
		assertEquals(new LicenseSerializer(license(null)).get(), new LicenseSerializer(read).get());

		// a licence without end date reads back without one
		LicenseImpl endless = license(null);
		endless.setEndDate(null);
		// The deserializer is reused; the null signature after this parse shows that nothing is
		// kept from the previous parse.
		deserializer.parse(new LicenseSerializer(endless).get());
		assertNull(deserializer.getUnsignedLicense().getEndDate());
		assertNull(deserializer.getSignature());

		try {
			// A well-formed XML document of another kind must make parse throw; any exception type
			// is accepted.
			deserializer.parse("<modules/>");
			fail("not a licence");
		} catch (Exception expected) {
		}
	}

	@Test
	public void noLicenceKeyPassesTheCheck() throws Exception {
		LicenseVerifier verifier = new LicenseVerifier();
		// The key is the Base64 of the whole serialised signed licence text, stored below as the
		// module's MODULE_KEY.
		String key = Base64.encodeBytes(new LicenseSerializer(license("c2lnbmF0dXJl")).get().getBytes());
		ManagedObject module = ManagedObjectBuilder.init(TechModuleDefinitionType.INSTANCE)
				.set(TechModuleDefinitionType.ID, 1)
				.set(TechModuleDefinitionType.NAME, "GIPS")
				.set(TechModuleDefinitionType.MODULE_KEY, key)
				.getMo();
		// The module check must answer false, and the direct verifier call must throw.
		assertFalse(AbstractProfileManager.isGenuineLicence(module, verifier));
		try {
			verifier.check(key);
			fail("a licence key was accepted");
		} catch (Exception expected) {
		}
	}
}
