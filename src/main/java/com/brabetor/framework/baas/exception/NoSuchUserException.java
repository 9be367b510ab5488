package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when the user to delete does not exist; the message is the user code.
 */
public class NoSuchUserException extends BaseException {

	public NoSuchUserException(String userCode) {
		super(userCode);
	}
}
