/*
 * Immutable holder that pairs an object type with a message text and an int message type, all set
 * once through the constructor.
 */
package com.brabetor.client.datamgt.purge;

import com.brabetor.core.metamodel.ObjectType;

public class EntityMessageDialog {
	private final ObjectType	objectType;
	private final String		message;
	private final int			messageType;

	public EntityMessageDialog(ObjectType objectType, String message,
			int messageType) {
		this.objectType = objectType;
		this.message = message;
		this.messageType = messageType;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public String getMessage() {
		return message;
	}

	public int getMessageType() {
		return messageType;
	}
}
