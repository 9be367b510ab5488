// Stand-in for FlexiProvider's RSA key pair generator (de.flexiprovider.core.rsa), not served by
// any registry. Hands on to the JDK's RSA key pair generator (java.security.KeyPairGenerator).
package de.flexiprovider.core.rsa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RSAKeyPairGenerator {

  private final KeyPairGenerator generator;

  public RSAKeyPairGenerator() {
    try {
      generator = KeyPairGenerator.getInstance("RSA");
    } catch (NoSuchAlgorithmException e) {
      // every Java runtime must provide RSA
      throw new IllegalStateException(e);
    }
  }

  /** Key size in bits and source of randomness of the next pairs. */
  public void initialize(int keySize, SecureRandom random) {
    generator.initialize(keySize, random);
  }

  public KeyPair generateKeyPair() {
    return generator.generateKeyPair();
  }
}
