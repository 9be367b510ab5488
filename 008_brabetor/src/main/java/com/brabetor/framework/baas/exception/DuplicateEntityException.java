package com.brabetor.framework.baas.exception;

/**
 * Thrown when an entity is created with a name that another entity already has; the message is the name.
 */
public class DuplicateEntityException extends Exception {

	public DuplicateEntityException(String entityName) {
		super(entityName);
	}
}
