package com.brabetor.framework.baas.exception;

/**
 * Thrown when a login is already used within the module; the message is the login.
 */
public class DuplicateLoginException extends Exception {

	public DuplicateLoginException(String login) {
		super(login);
	}
}
