package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Base of the login failures that concern the state of an account or its password (deactivated user, locked account, password to change, expired or changed too recently); the login itself may have been recognised.
 */
public class AuthenticationException extends BaseException {

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String msg) {
		super(msg);
	}
}
