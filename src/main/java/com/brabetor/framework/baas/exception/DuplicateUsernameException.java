package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when a user is created with a username that is already taken; the message is the username.
 */
public class DuplicateUsernameException extends BaseException {

	public DuplicateUsernameException(String username) {
		super(username);
	}
}
