package com.brabetor.framework.baas.exception;

/**
 * Thrown when the password was never changed since the account was created; the login can be retried with a new password.
 */
public class InitialPasswordMustBeChangedException extends AuthenticationException {

	public InitialPasswordMustBeChangedException(String msg) {
		super(msg);
	}
}
