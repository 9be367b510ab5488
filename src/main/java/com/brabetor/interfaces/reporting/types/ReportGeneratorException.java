/*
 * Reporting exception built on MessageException. Each constructor hands its arguments to the
 * matching parent constructor: a Message alone, a Message with a technical text, or a Message with
 * a cause.
 */
package com.brabetor.interfaces.reporting.types;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

public class ReportGeneratorException extends MessageException {

	public ReportGeneratorException(final Message functionalMessage, final String technicalMessage) {
		super(functionalMessage, technicalMessage);
	}

	public ReportGeneratorException(final Message message) {
		super(message);
	}

	public ReportGeneratorException(final Message message, final Exception e) {
		super(message, e);
	}

}
