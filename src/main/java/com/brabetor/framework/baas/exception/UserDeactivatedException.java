package com.brabetor.framework.baas.exception;

/**
 * Thrown when the user, or its link to the module, is locked.
 */
public class UserDeactivatedException extends AuthenticationException {

	public UserDeactivatedException(String msg) {
		super(msg);
	}
}
