package com.brabetor.framework.baas.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * {@link Crypt} by a one-way hash: passwords are stored and compared as the base64 SHA-256 digest
 * of their base64 form (see SecurityServiceUtils), never in clear.
 */
public final class HashCrypt implements Crypt {

	private static final String SHA_256 = "SHA-256";

	private static HashCrypt instance;

	private HashCrypt() throws NoSuchAlgorithmException {
		// fails at once when the platform lacks the algorithm
		MessageDigest.getInstance(SHA_256);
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
			byte[] digest = MessageDigest.getInstance(SHA_256).digest(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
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
