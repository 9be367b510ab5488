package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Signals that the entity to delete does not exist; the message names the entity.
 */
public class NoSuchEntityException extends BaseException {

	public NoSuchEntityException(String entityName) {
		super(entityName);
	}
}
