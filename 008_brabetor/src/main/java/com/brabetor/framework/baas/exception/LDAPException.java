package com.brabetor.framework.baas.exception;

/**
 * Thrown when the LDAP server refuses the bind or the operation (the message comes from the server).
 */
public class LDAPException extends Exception {

	public LDAPException(String msg) {
		super(msg);
	}
}
