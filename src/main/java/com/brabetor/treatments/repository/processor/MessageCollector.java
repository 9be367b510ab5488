package com.brabetor.treatments.repository.processor;

import com.brabetor.core.message.Message;

public interface MessageCollector {
	/**
	 * No-op collector for when messages are not needed. handleMessages never throws here.
	 */
	MessageCollector NULL = new MessageCollector() {
		@Override
		public void addMessage(Message message) {
			//Nothing to do
		}

		@Override
		public void reset() {
			//Nothing to do
		}

		@Override
		public void handleMessages(Long rootExecId) {
			//Nothing to do
		}
	};

	void addMessage(Message message);

	void reset();

	/**
	 * @param rootExecId root sequence exec ID
	 * @throws UnsupportedOperationException if this collector does not support this operation
	 */
	void handleMessages(Long rootExecId) throws UnsupportedOperationException;
}
