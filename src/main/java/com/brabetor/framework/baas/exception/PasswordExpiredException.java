package com.brabetor.framework.baas.exception;

/**
 * Thrown when the password is older than the expiration set in the password configuration.
 */
public class PasswordExpiredException extends AuthenticationException {

	public PasswordExpiredException(String msg) {
		super(msg);
	}
}
