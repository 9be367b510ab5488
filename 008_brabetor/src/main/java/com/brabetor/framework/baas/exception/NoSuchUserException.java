package com.brabetor.framework.baas.exception;

/**
 * Thrown when the user to delete does not exist; the message is the user code.
 */
public class NoSuchUserException extends Exception {

	public NoSuchUserException(String userCode) {
		super(userCode);
	}
}
