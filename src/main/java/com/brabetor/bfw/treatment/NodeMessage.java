package com.brabetor.bfw.treatment;

import com.brabetor.core.multitenant.ClientId;

import java.io.Serializable;

public interface NodeMessage extends Serializable {

	MessageType getMessageType();

	/**
	 * @return the clientId
	 */
	ClientId getClientId();

	/**
	 * @param clientId the clientId to set
	 */
	void setClientId(ClientId clientId);
}
