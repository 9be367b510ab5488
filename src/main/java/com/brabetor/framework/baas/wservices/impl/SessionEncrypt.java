/*
 * Masks session ids by XOR; applying it twice restores the original.
 */
package com.brabetor.framework.baas.wservices.impl;

public class SessionEncrypt {

  protected static long getHashedSession(Long sessionId) {
    return sessionId ^ 0x15ff7bc942cd63eaL;
  }
}
