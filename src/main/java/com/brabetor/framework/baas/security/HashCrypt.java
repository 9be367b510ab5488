package com.brabetor.framework.baas.security;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * {@link Crypt} by a one-way hash: passwords are stored and compared as the hexadecimal MD5 digest
 * of their base64 form (see SecurityServiceUtils), never in clear: 32 characters, as the built-in
 * users' passwords of TechUserModuleType are, within its 40-character column.
 */
public final class HashCrypt implements Crypt {

	private static final String MD5 = "MD5";

	private static HashCrypt instance;

	private HashCrypt() throws NoSuchAlgorithmException {
		// fails at once when the platform lacks the algorithm
		MessageDigest.getInstance(MD5);
	}

	public static synchronized HashCrypt getInstance() throws NoSuchAlgorithmException {
		if (instance == null) {
			instance = new HashCrypt();
		}
		return instance;
	}

	@Override
	public String encrypt(String value) {
		try {
			// MessageDigest is not thread safe, so each call takes its own
			byte[] digest = MessageDigest.getInstance(MD5).digest(value.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// checked when the instance was made
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String encodeBase64(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}
}
