/*
 * Forwards each message to a DILogger, ignoring the stream field.
 */
package com.brabetor.di.followup;

import com.brabetor.core.message.Message;
import com.brabetor.di.engine.DILogger;

public class MessageHandlerToLogger implements DIMessageHandler {
	private final DILogger logger;

	public MessageHandlerToLogger(DILogger logger) {
		this.logger = logger;
	}

	@Override
	public void addMessage(String streamField, Message message) {
		this.logger.log(message);
	}
}
