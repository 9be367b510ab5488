/*
 * Adapts MessageCollector to a TechnicalMessageHandler by logging each added message immediately,
 * so nothing is buffered and reset and handleMessages have no work to do.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.message.Message;
import com.brabetor.treatments.TechnicalMessageHandler;

public class MessageCollectorToTechnicalMessageHandler implements MessageCollector {
	private final TechnicalMessageHandler logger;

	public MessageCollectorToTechnicalMessageHandler(TechnicalMessageHandler logger) {
		this.logger = logger;
	}

	@Override
	public void addMessage(Message message) {
		logger.log(message);
	}

	@Override
	public void reset() {
		//Nothing to do
	}

	@Override
	public void handleMessages(Long rootExecId) throws UnsupportedOperationException {
		//Nothing to do
	}
}
