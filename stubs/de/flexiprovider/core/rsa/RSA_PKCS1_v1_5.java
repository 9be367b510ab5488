// Stand-in for FlexiProvider's RSA cipher with PKCS #1 v1.5 padding (de.flexiprovider.core.rsa),
// not served by any registry. Hands on to the JDK's "RSA/ECB/PKCS1Padding" cipher
// (javax.crypto.Cipher).
package de.flexiprovider.core.rsa;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class RSA_PKCS1_v1_5 {

  private final Cipher cipher;

  public RSA_PKCS1_v1_5() throws GeneralSecurityException {
    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
  }

  /** PKCS #1 v1.5 takes no parameters: params is expected null. */
  public void initEncrypt(PublicKey key, SecureRandom random, AlgorithmParameterSpec params)
    throws GeneralSecurityException {
    cipher.init(Cipher.ENCRYPT_MODE, key, random);
  }

  /** PKCS #1 v1.5 takes no parameters: params is expected null. */
  public void initDecrypt(PrivateKey key, AlgorithmParameterSpec params) throws GeneralSecurityException {
    cipher.init(Cipher.DECRYPT_MODE, key);
  }

  /** Encrypts one block (at most the key size in bytes less 11). */
  public byte[] messageEncrypt(byte[] input) throws GeneralSecurityException {
    return cipher.doFinal(input);
  }

  public byte[] messageDecrypt(byte[] input) throws GeneralSecurityException {
    return cipher.doFinal(input);
  }
}
