/*
 * Unchecked counterpart of the application exception, also exposed as a JAX-WS fault that carries
 * a MessageFault, and also a FunctionalException. Every constructor logs at error level and builds
 * its own fault, so getFaultInfo and getFunctionalMessage never see a null fault.
 */
package com.brabetor.bfw.exception;

import com.brabetor.core.exception.FunctionalException;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

import javax.xml.ws.WebFault;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebFault(faultBean = "com.brabetor.bfw.exception.MessageFault")
public class BsmSystemException extends RuntimeException implements FunctionalException {

	private static final Log log = LogFactory.getLog(BsmSystemException.class);
	private final MessageFault faultInfo;

	public BsmSystemException(final Message message) {
		super(getDefaultMessage(message));
		faultInfo = new MessageFault(message);
		log.error(message);
	}

	public BsmSystemException(final Exception causeException) {
		super(causeException);
		faultInfo = new MessageFault(Message.error("msg.none").set("MSG", causeException.getMessage()));
		log.error(causeException);
	}

	public BsmSystemException(final Message message, final Exception causeException) {
		super(getDefaultMessage(message), causeException);
		faultInfo = new MessageFault(message);
		log.error(message, causeException);
	}

	/**
	 * A plain text is wrapped in the generic msg.none error under its MSG parameter, so callers
	 * still get a functional Message, and the same text becomes the exception message.
	 */
	public BsmSystemException(String message) {
		super(message);
		faultInfo = new MessageFault(Message.error("msg.none").set("MSG", message));
		log.error(message);
	}

	private static String getDefaultMessage(Message message) {
		return message.format(MessageParamStringifier.NULL);
	}

	/**
	 * @return the faultInfo
	 */
	public MessageFault getFaultInfo() {
		return faultInfo;
	}

	/* (non-Javadoc)
	 * @see com.brabetor.core.exception.FunctionalException#getFunctionalMessage()
	 */
	@Override
	public Message getFunctionalMessage() {
		return faultInfo.getFunctionalMessage();
	}
}
