package com.brabetor;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a hex key read from the file named by the brabetor.crypted.keyFile property unless given
 * to the constructor.
 */
public class SymetricEncryptor {
	static final String BRABETOR_CRYPTED_KEY_FILE = "brabetor.crypted.keyFile";
	private static final String DESCRIPTION = "AES";
	private byte[] bytes;

	public SymetricEncryptor(String encryptionKey) {
		// The key length is half the hex length, rounded up.
		bytes = hexToKey(encryptionKey); //the hex String is interpreted as a BigInteger to be transformed into a byte[]
	}

	public SymetricEncryptor() {
	}

	/**
	 * Load a key from a file.
	 * The key is expected to be a hexadecimal string.
	 *
	 * @param keyFile is a file containing a hexadecimal key.
	 */
	public static String loadKey(File keyFile) throws IOException {
		byte[] bytes = Files.readAllBytes(keyFile.toPath());
		// Trim removes trailing newlines so they do not break hex parsing.
		return new String(bytes).trim();
	}

	public static String loadKeyFromSystemProperty() throws IOException {
		File keyFile = loadKeyFileFromSystemProperty();
		return loadKey(keyFile);
	}

	private static File loadKeyFileFromSystemProperty() {
		String filePath = System.getProperty(BRABETOR_CRYPTED_KEY_FILE);
		if(filePath == null)
			throw new MissingSystemPropertyException(BRABETOR_CRYPTED_KEY_FILE);
		return new File(filePath);
	}

	String encrypt(String message) throws Exception {
		tryToLoadKeyFromSystemProperty();
		Cipher desCipher;
		// Create the cipher
		desCipher = Cipher.getInstance(DESCRIPTION);

		// Initialize the cypher for encryption
		desCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes, DESCRIPTION));
		byte[] encrypted = desCipher.doFinal(message.getBytes());
		// Signed conversion: a ciphertext starting with a byte of 0x80 or more gives a negative
		// hex string, e.g. "-" prefix.
		BigInteger bigInteger = new BigInteger(encrypted);

		return bigInteger.toString(16);
	}

	public String decrypt(String encryptedHex) throws Exception {
		tryToLoadKeyFromSystemProperty();
		Cipher desCipher;
		// Create the cipher
		desCipher = Cipher.getInstance(DESCRIPTION);

		// Initialize Cipher for DECRYPT_MODE
		desCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes, DESCRIPTION));
		// Must parse the same signed hex form that encrypt produced; leading sign bytes lost there
		// are restored up to a whole number of blocks.
		BigInteger bigInteger = new BigInteger(encryptedHex, 16);

		byte[] raw = bigInteger.toByteArray();
		int blockSize = desCipher.getBlockSize();
		int length = ((raw.length + blockSize - 1) / blockSize) * blockSize;
		byte[] encrypted = new byte[length];
		Arrays.fill(encrypted, 0, length - raw.length, (byte) (bigInteger.signum() < 0 ? 0xFF : 0));
		System.arraycopy(raw, 0, encrypted, length - raw.length, raw.length);

		// Decrypt the text
		return new String(desCipher.doFinal(encrypted));
	}

	private void tryToLoadKeyFromSystemProperty() throws IOException {
		// Key is loaded lazily once; a key given to the constructor is never overridden.
		if(bytes == null){
			String encryptionKey = loadKeyFromSystemProperty();
			bytes = hexToKey(encryptionKey);
		}
	}

	private static byte[] hexToKey(String hex) {
		byte[] raw = new BigInteger(hex, 16).toByteArray();
		int length = (hex.length() + 1) / 2;
		byte[] key = new byte[length];
		int copy = Math.min(raw.length, length);
		System.arraycopy(raw, raw.length - copy, key, length - copy, copy);
		return key;
	}
}
