package com.brabetor.framework.baas.exception;

/**
 * Thrown when the profile of a user belongs to no group known to the security profiles.
 */
public class UserNotInAnyGroupsException extends Exception {

	public UserNotInAnyGroupsException() {
		super();
	}
}
