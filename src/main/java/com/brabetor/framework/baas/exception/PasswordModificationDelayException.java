package com.brabetor.framework.baas.exception;

/**
 * Thrown when a new password is given before the delay (in days) required between two changes.
 */
public class PasswordModificationDelayException extends AuthenticationException {

	private int delay;

	/**
	 * Used by the web service client to rebuild the fault, which then sets the delay.
	 */
	public PasswordModificationDelayException() {
		super();
	}

	public PasswordModificationDelayException(int delay) {
		super("The password can only be changed every " + delay + " day(s)");
		this.delay = delay;
	}

	/**
	 * @return the number of days required between two password changes
	 */
	public int getDelay() {
		return delay;
	}
}
