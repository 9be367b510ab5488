package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when the profile of a user belongs to no group known to the security profiles.
 */
public class UserNotInAnyGroupsException extends BaseException {

	public UserNotInAnyGroupsException() {
		super();
	}
}
