package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when the password does not match; in standard mode it carries the number of attempts
 * left before the account is locked.
 */
public class InvalidPasswordException extends BaseException {

	private int retryCount;

	public InvalidPasswordException() {
		super();
	}

	/**
	 * The password given by the caller is not kept in the exception, so it reaches neither the
	 * logs nor the client.
	 */
	public InvalidPasswordException(String password, int retryCount) {
		super("Invalid password, " + retryCount + " attempt(s) left");
		this.retryCount = retryCount;
	}

	public InvalidPasswordException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the number of login attempts left
	 */
	public int getRetryCount() {
		return retryCount;
	}
}
