/*
 * Unchecked error naming a required system property that was not set.
 */
package com.brabetor;

public class MissingSystemPropertyException extends RuntimeException {
	public MissingSystemPropertyException(String propertyName) {
		super("The system property \"" + propertyName + "\" is missing.");
	}
}
