package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when a login is already used within the module; the message is the login.
 */
public class DuplicateLoginException extends BaseException {

	public DuplicateLoginException(String login) {
		super(login);
	}
}
