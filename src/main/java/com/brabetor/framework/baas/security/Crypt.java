/*
 * Declares string encryption and Base64 encoding, each returning a string.
 */
package com.brabetor.framework.baas.security;

public interface Crypt {

	String encrypt(String value);
	
	String encodeBase64(String value);
}
