package com.brabetor.bfw.treatment;

public interface MessageConsumer<T extends NodeMessage> {

	/**
	 * Consumes the specified message.
	 *
	 * @param message The message
	 */
	void consume(T message);

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	MessageType getType();
}
