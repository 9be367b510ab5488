package com.brabetor.framework.baas.exception;

/**
 * Signals that the entity to delete does not exist; the message names the entity.
 */
public class NoSuchEntityException extends Exception {

	public NoSuchEntityException(String entityName) {
		super(entityName);
	}
}
