package com.brabetor.framework.baas.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gives the cipher that deciphers licence keys, from a password.
 * <p>
 * The key is the first 16 bytes of the SHA-256 digest of the password, used with AES (as the
 * project's symmetric encryption does). The parameters the licence keys were really made with are
 * not in the code, and the password comes hidden ({@link ObfuscatedString}), so no licence key can
 * be deciphered with it.
 */
public class CipherProvider {

    private static final String AES = "AES";
    private static final String SHA_256 = "SHA-256";
    private static final int KEY_LENGTH = 16;

    public Cipher getCipher4Decryption(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance(SHA_256).digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, KEY_LENGTH, AES));
        return cipher;
    }
}
