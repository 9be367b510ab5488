package com.brabetor.framework.baas.exception;

/**
 * Thrown when a user is created with a username that is already taken; the message is the username.
 */
public class DuplicateUsernameException extends Exception {

	public DuplicateUsernameException(String username) {
		super(username);
	}
}
