/*
 * Checked exception with only a message, declared by authenticateModule.
 */
package com.brabetor.framework.baas.wservices.interfaces;

public class UnknownClientException extends Exception {

	public UnknownClientException(String msg) {
		super(msg);
	}
}
