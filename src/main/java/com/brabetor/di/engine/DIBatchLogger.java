/*
 * Sends data import messages to a TechnicalMessageHandler and remembers whether any error or
 * warning went through. Each message is first replaced by the handler's overwritten version. The
 * remembered level is taken from that version, so an overwrite that changes the level also changes
 * what hasError and hasWarning report.
 */
package com.brabetor.di.engine;

import com.brabetor.core.message.Message;
import com.brabetor.treatments.TechnicalMessageHandler;

public class DIBatchLogger implements DILogger {

	private boolean                 hasError   = false;
	private boolean                 hasWarning = false;
	private final TechnicalMessageHandler logger;

	public DIBatchLogger(TechnicalMessageHandler logger) {
		this.logger = logger;
	}

	@Override
	public void log(Message message) {
		Message overwrittenMessage = logger.getOverwrittenMessage(message);
		checkLevel(overwrittenMessage);
		logger.log(overwrittenMessage, null, null);
	}

	@Override
	public void log(Message message, Exception e) {
		Message overwrittenMessage = logger.getOverwrittenMessage(message);
		checkLevel(overwrittenMessage);
		logger.log(overwrittenMessage, e, null, null);
	}

	@Override
	public void log(Exception e) {
		log(Message.error("msg.none").set("MSG", e.getLocalizedMessage()), e);
	}

	/**
	 * The flags only ever go from false to true and nothing in this class resets them, so one
	 * instance reflects every message logged since it was created.
	 */
	private void checkLevel(Message message) {
		if (Message.ERROR.equals(message.getLevel())) {
			hasError = true;
		}
		if (Message.WARNING.equals(message.getLevel())) {
			hasWarning = true;
		}
	}

	@Override
	public boolean hasError() {
		return hasError;
	}

	@Override
	public boolean hasWarning() {
		return hasWarning;
	}

}
