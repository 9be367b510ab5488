package com.brabetor.framework.baas.exception;

/**
 * Thrown when the login is unknown, already in use, or when an SSO token cannot be accepted.
 */
public class InvalidLoginException extends Exception {

	public InvalidLoginException() {
		super();
	}

	public InvalidLoginException(String msg) {
		super(msg);
	}
}
