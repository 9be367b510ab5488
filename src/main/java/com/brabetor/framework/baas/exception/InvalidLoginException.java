package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when the login is unknown, already in use, or when an SSO token cannot be accepted.
 */
public class InvalidLoginException extends BaseException {

	public InvalidLoginException() {
		super();
	}

	public InvalidLoginException(String msg) {
		super(msg);
	}
}
