/*
 * Exception that carries the refusal Message that the given Access builds for the named user.
 */
package com.brabetor.core.rights;

import com.brabetor.core.exception.MessageException;

public class AccessRefusedException extends MessageException {

	public AccessRefusedException(final Access access, String name) {
		super(access.getFailedMessage(name));
	}
	
}
