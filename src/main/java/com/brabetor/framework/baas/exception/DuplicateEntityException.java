package com.brabetor.framework.baas.exception;

import com.brabetor.core.exception.BaseException;

/**
 * Thrown when an entity is created with a name that another entity already has; the message is the name.
 */
public class DuplicateEntityException extends BaseException {

	public DuplicateEntityException(String entityName) {
		super(entityName);
	}
}
