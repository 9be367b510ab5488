package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when the LDAP server refuses the bind or the operation (the message comes from the server).
 */
public class LDAPException extends BaseException {

	public LDAPException(String msg) {
		super(msg);
	}
}
