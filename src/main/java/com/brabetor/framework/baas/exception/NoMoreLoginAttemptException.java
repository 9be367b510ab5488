package com.brabetor.framework.baas.exception;

/**
 * Thrown when a wrong password used the last attempt left; the account is then locked for the module.
 */
public class NoMoreLoginAttemptException extends AuthenticationException {

	public NoMoreLoginAttemptException() {
		super();
	}
}
