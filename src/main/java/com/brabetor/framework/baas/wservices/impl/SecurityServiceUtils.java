/*
 * Provides the RSA and hashing helpers for the web service layer. Hashing and Base64 work go to a
 * shared Crypt created once when the class loads. RSA work uses one key pair per JVM, built lazily
 * under a lock from configured keys or, failing that, at random. A client gets the public half
 * through getRSAkey in Java-serialized Base64 form, cipher takes that same form back, and uncipher
 * decrypts with the matching private half. toPublicKey and toPrivateKey parse configured PEM-style
 * text instead.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.security.Crypt;
import com.brabetor.framework.baas.security.HashCrypt;

import de.flexiprovider.core.rsa.RSAKeyPairGenerator;
import de.flexiprovider.core.rsa.RSA_PKCS1_v1_5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityServiceUtils {

  private static final Log log = LogFactory.getLog(SecurityServiceUtils.class);

  /**
   * Guards the lazy creation of rsaKeyPair in getRSAKeyPair.
   */
  private static final Object mutex = new Object();

  /**
   * Stays null when HashCrypt cannot be created; the static block only logs that failure.
   */
  private static Crypt crypt;

  /**
   * Shared by getRSAkey and uncipher, so text encrypted with the published public key can be
   * decrypted here; null until first use or after clearRSAKeyPair.
   */
  private static KeyPair rsaKeyPair;

  static {
    try {
      crypt = HashCrypt.getInstance();
    } catch (NoSuchAlgorithmException ex) {
      log.error(ex);
    }
  }

  public static String encodeBase64(String message) throws ApplicationException {
    return crypt.encodeBase64(message);
  }

  public static String encrypt(String readablePass) throws ApplicationException {
    return crypt.encrypt(readablePass);
  }

  /**
   * Encrypts message with RSA PKCS#1 v1.5 and returns the ciphertext as standard Base64. The
   * public key must be in the serialized form that stringify produces. Any failure, including a
   * malformed key string, becomes an ApplicationException.
   */
  public static String cipher(String message, String publicKey) throws ApplicationException {
    try {
      // --- Encrypt data
      RSA_PKCS1_v1_5 cipher = new RSA_PKCS1_v1_5();
      cipher.initEncrypt(unstringify(publicKey), new SecureRandom(), null);
      byte[] bytes = cipher.messageEncrypt(message.getBytes());
      Base64.Encoder base64Encoder = Base64.getEncoder();
      return base64Encoder.encodeToString(bytes);
    } catch (Exception e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Reverses cipher for text encrypted with this JVM's current public key: standard Base64 decode,
   * then RSA decrypt with the shared private key.
   */
  public static String uncipher(String encoded) throws ApplicationException {
    try {
      // --- Uncrypt data
      RSA_PKCS1_v1_5 cipher = new RSA_PKCS1_v1_5();
      cipher.initDecrypt(getRSAKeyPair().getPrivate(), null);
      Base64.Decoder base64Decoder = Base64.getDecoder();
      byte[] bytes = base64Decoder.decode(encoded);
      byte[] results = cipher.messageDecrypt(bytes);
      return new String(results);
    } catch (Exception e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Returns the public half that callers pass to cipher; calling it creates the shared key pair if
   * needed.
   */
  static String getRSAkey() throws ApplicationException {
    return stringify(getRSAKeyPair().getPublic());
  }

  /**
   * Builds the pair once and then returns the same instance. Configured keys are used only when
   * useStaticRSAKeyPair is set. Any error reading or parsing them falls back to a random pair, so
   * decryption still works, though not with the configured keys.
   */
  private static KeyPair getRSAKeyPair() {
    synchronized (mutex) {
      if (rsaKeyPair == null) {
        BOneProperties bOneProperties = BOneProperties.init();

        if (bOneProperties.useStaticRSAKeyPair()) {
          try {
            rsaKeyPair = generateFromBOneProperties(bOneProperties);
          } catch (Exception e) {
            log.error("Invalid RSA Keys (will use random RSA key)", e);
            rsaKeyPair = generateRandomKeyPair();
          }
        } else {
          rsaKeyPair = generateRandomKeyPair();
        }
      }
      return rsaKeyPair;
    }
  }

  /**
   * Forces the next getRSAKeyPair call to build a new pair; with random keys, text encrypted under
   * an earlier public key will not match the new private key.
   */
  static void clearRSAKeyPair() {
    rsaKeyPair = null;
  }

  /**
   * Expects the configured public key as an X.509 certificate body and the private key as PKCS#8;
   * see toPublicKey and toPrivateKey.
   */
  private static KeyPair generateFromBOneProperties(BOneProperties bOneProperties) throws GeneralSecurityException {

    String privateKey = bOneProperties.getRSAKeyPair().getPrivateKey();
    String publicKey = bOneProperties.getRSAKeyPair().getPublicKey();

    return new KeyPair(toPublicKey(publicKey), toPrivateKey(privateKey));
  }

  private static KeyPair generateRandomKeyPair() {
    RSAKeyPairGenerator keyGen = new RSAKeyPairGenerator();
    // 1024-bit modulus with fresh randomness, so each random pair differs from the last.
    keyGen.initialize(1024, new SecureRandom());
    return keyGen.generateKeyPair();
  }

  /**
   * Transform the public key to a string representation
   * 
   * @param key
   * @return
   * @throws ApplicationException
   */
  static String stringify(PublicKey key) throws ApplicationException {
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(byteArrayOutputStream));
      objectOutputStream.writeObject(key);
      // Closing flushes the BufferedOutputStream into the byte array; reading the array before
      // this could return incomplete serialized data.
      objectOutputStream.close();
      return com.brabetor.core.util.base64.Base64.encodeBytes(byteArrayOutputStream.toByteArray());
    } catch (Exception e) {
      // Any serialization failure is reported with this fixed message.
      throw new ApplicationException("Security initialization issue");
    }
  }

  /**
   * Transform the string representation of the public key to a public key object.
   * 
   * @param publicKey as a string
   * @return corresponding public key object
   * @throws ApplicationException
   */
  private static PublicKey unstringify(String publicKey) throws ApplicationException {
    try {
      byte[] bytes = com.brabetor.core.util.base64.Base64.decode(publicKey);
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
      ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
      // Accepts only the Java-serialized PublicKey that stringify writes; a PEM or X.509 string
      // fails here and becomes an ApplicationException.
      PublicKey key = (PublicKey) objectInputStream.readObject();
      objectInputStream.close();
      return key;
    } catch (Exception e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Accepts PKCS#8 key text with or without PEM armor or line breaks, since cleanKey strips them
   * before standard Base64 decoding.
   */
  static PrivateKey toPrivateKey(String privateKeyAsString) throws NoSuchAlgorithmException, InvalidKeySpecException {
    String cleanedPrivateKey = cleanKey(privateKeyAsString);
    byte[] pkcs8EncodedBytes = Base64.getDecoder().decode(cleanedPrivateKey);
    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8EncodedBytes);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    return kf.generatePrivate(keySpec);
  }

  private static String cleanKey(String privateKeyAsString) {
    // Drops newlines, then any armor line (uppercase letters and spaces between five dashes), then
    // every remaining whitespace, leaving bare Base64.
    return privateKeyAsString.replaceAll("\n", "").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s+", "");
  }

  /**
   * The input must be the Base64 body of an X.509 certificate, not a bare key. It is re-wrapped as
   * a certificate PEM with 64-character lines, and the certificate's public key is returned.
   */
  static PublicKey toPublicKey(String publicKeyAsString) throws CertificateException {
    String cleanedPublicKey = "-----BEGIN CERTIFICATE-----\n"
            + SecurityServiceUtils.chunkString(SecurityServiceUtils.cleanKey(publicKeyAsString), 64)
            + "-----END CERTIFICATE-----";

    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(cleanedPublicKey.getBytes(StandardCharsets.UTF_8)));
    return cert.getPublicKey();
  }

  private static String chunkString(String str, int chunkSize) {
    final StringBuilder newStr = new StringBuilder("");
    final int stringLength = str.length();

    // Example with a 130-character string and chunkSize 64: lines of 64, 64 and then 2 characters,
    // each followed by a newline, because the last pass shrinks chunkSize to the 2 that remain.
    for (int i = 0; i < stringLength; i += chunkSize) {
      if (i + chunkSize > stringLength) {
        chunkSize = stringLength - i;
      }
      newStr.append(str, i, chunkSize + i).append('\n');
    }

    return newStr.toString();
  }
}
