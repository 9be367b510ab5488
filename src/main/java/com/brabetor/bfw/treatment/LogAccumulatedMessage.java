/*
 * Node message routed to the log queue that carries an already serialized payload as raw bytes;
 * its JSON form names only its type, not the payload.
 */
package com.brabetor.bfw.treatment;

public class LogAccumulatedMessage extends AbstractNodeMessage {

	private final byte[] serializedMessage;

	public LogAccumulatedMessage(final byte[] serializedMessage) {
		this.serializedMessage = serializedMessage;
	}

	public byte[] getSerializedMessage() {
		return serializedMessage;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.LOG_MESSAGE;
	}

	@Override
	protected void fillJson(PseudoJsonBuilder json) {
		json.property("type", "LogAccumulatedMessage");
		super.fillJson(json);
	}
}
